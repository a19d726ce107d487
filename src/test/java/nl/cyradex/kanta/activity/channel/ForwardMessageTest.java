/*
 * Forwards a received text from one conversation to another. Bo opens two conversations with the
 * user, gives the first the subject Werk, and sends "Stuur dit door" into the second. The user
 * long-presses that message, picks the first menu item, chooses the Werk row in
 * ForwardMessageToChannelsActivity and saves. Bo must then receive the same text as text/plain in
 * the Werk channel, and the text must still show in the user's conversation.
 */
package nl.cyradex.kanta.activity.channel;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import nl.cyradex.kanta.R;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: a message is forwarded to another conversation chosen from the list; it arrives there. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void longPressedMessageIsForwardedToTheChosenConversation() throws Exception {
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        String work = bo.openConversation(Conversations.myId());
        bo.send(work, "application/kanta+channelsubject", "Werk".getBytes(StandardCharsets.UTF_8));
        // The text goes into a second openConversation call's channel, while work keeps the
        // subject. The final check compares against work's id.
        bo.sendText(bo.openConversation(Conversations.myId()), "Stuur dit door");
        host.waitFor("both conversations", () -> host.visibleTexts().contains("Werk"));
        Conversations.openFromList(host, "Stuur dit door");

        // lastMessageRow binds the row straight from the adapter, so the long click works without
        // scrolling the list.
        Conversations.lastMessageRow(host).findViewById(R.id.incoming_text_container).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        host.follow();
        assertTrue(host.activity instanceof ForwardMessageToChannelsActivity);
        Conversations.row(host, "Werk").findViewById(R.id.listItemContainer).performClick();
        shadowOf(host.activity).clickMenuItem(R.id.action_save);
        host.follow();

        // nextFromOthers returns the type, the payload bytes and the channel id in that order,
        // which is how the array check reads them.
        Object[] received = bo.nextFromOthers(null);
        assertArrayEquals(new Object[]{"text/plain", "Stuur dit door", work},
                new Object[]{received[0], new String((byte[]) received[1], StandardCharsets.UTF_8), received[2]});
        assertTrue(Conversations.messages(host).contains("Stuur dit door"));
    }
}
