/*
 * Opens a group conversation's info screen, taps Bo's member row and checks that ProfileActivity
 * opens with Bo's full name.
 */
package nl.cyradex.kanta.activity.channel;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J30: a member's profile opens from the conversation's participant list. */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {

    private GroupConversation conversation;

    @After
    public void stop() {
        // conversation is null if its constructor throws, so only a started server is stopped.
        if (conversation != null) conversation.host.server.stop();
    }

    @Test
    public void tappedMemberShowsTheirProfile() throws Exception {
        conversation = new GroupConversation("Overleg");
        conversation.openInfo();
        // Bo Visser is the name the ChatPeer was created with, so that text finds Bo's member row.
        conversation.host.tap("Bo Visser");
        conversation.host.follow();

        assertTrue(conversation.host.activity instanceof ProfileActivity);
        assertEquals("Bo Visser", ((TextView) conversation.host.activity.findViewById(R.id.profile_text)).getText().toString());
    }
}
