/*
 * Adds a contact to a group conversation from its info screen. A new peer, Cas, becomes the user's
 * contact by scanning the user's participant id and opening a conversation. The user then opens
 * the group's info, picks Cas from the autocomplete suggestions and saves. Both sides are checked:
 * Cas receives a channelDescription for the group's channel id, and the existing member Bo
 * receives a metatext notice naming Cas.
 */
package nl.cyradex.kanta.activity.channel;

import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.ChatPeer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: add a contact to the conversation from its info screen; the new member gets the conversation, the others the notice. */
@RunWith(RobolectricTestRunner.class)
public class AddParticipantsTest {

    private GroupConversation conversation;

    @After
    public void stop() {
        // conversation is null if the GroupConversation constructor throws, so stop() only stops a
        // server that was actually started.
        if (conversation != null) conversation.host.server.stop();
    }

    @Test
    public void addedContactJoinsAndTheOthersSeeTheNotice() throws Exception {
        conversation = new GroupConversation("Overleg");
        ChatPeer cas = new ChatPeer("Cas", "de Boer");
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        // Cas scans the user's Kanta code (J11) and opens a conversation, as ScanQrFragment.addParticipant does: a contact now
        conversation.host.tap("Kanta-code");
        cas.scan(me);
        cas.openConversation(me);
        // The condition is a count of exactly one, so it holds only if no other participant is
        // stored by then.
        conversation.host.waitFor("Cas as a contact", () -> ParticipantManager.getInstance().getAllParticipants().size() == 1);
        conversation.host.tap("Gesprekken");
        conversation.openInfo();

        shadowOf(conversation.host.activity).clickMenuItem(R.id.action_add);
        conversation.host.follow();
        AutoCompleteTextView search = conversation.host.activity.findViewById(R.id.participant_search);
        // The field gets focus before the text is typed, as a user's tap would give it.
        search.requestFocus();
        search.setText("cas");
        conversation.host.waitFor("Cas suggested", () -> search.getAdapter().getCount() > 0);
        // the suggestion row, as the dropdown shows it, tapped
        search.getAdapter().getView(0, null, new FrameLayout(conversation.host.activity)).performClick();
        conversation.host.idle();
        assertTrue(conversation.host.visibleTexts().contains("Cas de Boer"));
        shadowOf(conversation.host.activity).clickMenuItem(R.id.action_save);
        // Saving finishes the screen at once, so the membership change is checked at the peers.
        assertTrue(conversation.host.activity.isFinishing());

        String channel = conversation.channelId.toString();
        // The predicate picks, from Cas's incoming JSON messages, a channelDescription whose body
        // id is this conversation's channel.
        assertNotNull(cas.next(m -> m.path("type").asText().equals("channelDescription") && m.path("body").path("id").asText().equals(channel)));
        String notice = conversation.bo.nextMessage("application/kanta+metatext");
        assertTrue(notice, notice.contains("Cas"));
    }
}
