/*
 * Leaves a group conversation from its info screen and checks both sides. Bo gets a metatext
 * notice naming the user and a leaveChannelDescription for the channel. The reopened conversation
 * has its text field and send button disabled.
 */
package nl.cyradex.kanta.activity.channel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nl.cyradex.kanta.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J29: leave the conversation from its info screen; the other member sees the notice, the user's input is disabled. */
@RunWith(RobolectricTestRunner.class)
public class LeaveConversationTest {

    private GroupConversation conversation;

    @After
    public void stop() {
        // conversation is null if its constructor throws, so only a started server is stopped.
        if (conversation != null) conversation.host.server.stop();
    }

    @Test
    public void othersSeeTheNoticeAndTheInputIsDisabled() throws Exception {
        conversation = new GroupConversation("Overleg");
        conversation.openInfo();
        conversation.host.tap(conversation.host.activity.getString(R.string.leave_conversation));
        // The leave confirmation is the latest dialog, and its confirming button carries the id
        // dialog_button_update.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_update).performClick();

        conversation.host.waitFor("the info screen closed", conversation.host.activity::isFinishing);
        String notice = conversation.bo.nextMessage("application/kanta+metatext");
        // The notice must contain An, which the test takes as the name of the user who left.
        assertTrue(notice, notice.contains("An"));
        String channel = conversation.channelId.toString();
        // The predicate matches the leave description by its body's channelId, not by id as a
        // channelDescription would be.
        assertNotNull(conversation.bo.next(m -> m.path("type").asText().equals("leaveChannelDescription")
                && m.path("body").path("channelId").asText().equals(channel)));
        // back in the conversation, which ChannelActivity.onResume recreates once the user has left
        conversation.host.start(conversation.conversationScreen.getIntent());
        assertFalse(conversation.host.activity.findViewById(R.id.add_message_textfield).isEnabled());
        assertFalse(conversation.host.activity.findViewById(R.id.send_message_button).isEnabled());
    }
}
