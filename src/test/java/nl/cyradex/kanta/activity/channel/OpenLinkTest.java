/*
 * Drives the app under Robolectric through opening a link in a message. A peer sends a text that
 * holds a web address, and the test opens that conversation and finds the clickable span in the
 * last message row. It clicks the span and checks that the current activity is OpenLinkActivity.
 * It also checks that the activity's web view last loaded exactly that address and that the
 * address shows on screen.
 */
package nl.cyradex.kanta.activity.channel;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: a web link in a message opens in OpenLinkActivity. */
@RunWith(RobolectricTestRunner.class)
public class OpenLinkTest {

    private AppHost host;

    @After
    public void stop() {
        // Each test starts its own host, so the server behind it is stopped after the test.
        host.server.stop();
    }

    @Test
    public void tappedLinkOpensInTheApp() throws Exception {
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        bo.sendText(bo.openConversation(Conversations.myId()), "Kijk op https://example.org/rooster");
        Conversations.openFromList(host, "Kijk op https://example.org/rooster");

        TextView text = (TextView) Conversations.lastMessageRow(host).findViewById(R.id.textMessageTextView);
        // Collects every ClickableSpan over the whole text, from 0 to its length; a count of
        // exactly one means the address became a single link.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        // host.follow() is called before host.activity is read, and the asserts below expect the
        // activity started by the click.
        host.follow();

        assertTrue(host.activity instanceof OpenLinkActivity);
        assertEquals("https://example.org/rooster", shadowOf((WebView) host.activity.findViewById(R.id.web_frame)).getLastLoadedUrl());
        assertTrue(host.visibleTexts().contains("https://example.org/rooster"));
    }
}
