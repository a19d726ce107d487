/*
 * Checks that the info menu item of an open conversation leads to ChannelInfoActivity, showing the
 * subject Bo set and Bo's full name as a member.
 */
package nl.cyradex.kanta.activity.channel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import nl.cyradex.kanta.R;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the conversation's info screen opens from the conversation, with its subject and members. */
@RunWith(RobolectricTestRunner.class)
public class ConversationInfoTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void infoShowsSubjectAndMembers() throws Exception {
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        // Bo opens a conversation with the user's id and sets its subject with a channelsubject
        // message. The text sent after that is how the list row is found.
        String channel = bo.openConversation(Conversations.myId());
        bo.send(channel, "application/kanta+channelsubject", "Weekend".getBytes(StandardCharsets.UTF_8));
        bo.sendText(channel, "Hoi An");
        Conversations.openFromList(host, "Hoi An");

        // clickMenuItem fires action_info directly, and follow() then moves host.activity to the
        // screen it started.
        shadowOf(host.activity).clickMenuItem(R.id.action_info);
        host.follow();

        assertTrue(host.activity instanceof ChannelInfoActivity);
        assertTrue(host.visibleTexts().contains("Weekend"));
        assertTrue(host.visibleTexts().contains("Bo Visser"));
    }
}
