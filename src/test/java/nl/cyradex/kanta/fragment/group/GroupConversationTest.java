/*
 * Drives group-conversation creation end to end against the host's server. Two peers first open
 * conversations with the signed-up user, so both are known to the app before the user shows them
 * the code. The test then reaches the creation screen through the menu and the group entry, and
 * checks the subject limits and the group image. It picks both peers through the participant
 * search and saves, then reads the peer's messages until the new conversation's description
 * arrives. Each test assigns the host field, and the after-hook stops that host's server.
 */
package nl.cyradex.kanta.fragment.group;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.channel.ChannelActivity;
import nl.cyradex.kanta.fragment.e.UserPhotoFragment;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: a group conversation from the new-conversation screen: a subject (empty refused, at most 25 characters), a group image, participants, then the conversation under its subject. */
@RunWith(RobolectricTestRunner.class)
public class GroupConversationTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void groupConversationIsCreatedWithItsSubjectAndParticipants() throws Exception {
        host = new AppHost().startSignedUp();
        host.waitFor("the connection", () -> KantaApplication.getInstance().isConnected());
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        String boChannel = bo.openConversation(me);
        ChatPeer cy = new ChatPeer("Cy", "de Wit");
        cy.openConversation(me);
        // Waiting for two rows means both conversations have reached the app before showCodeTo is
        // called with both peers.
        host.waitFor("both conversations", () -> ((RecyclerView) host.activity.findViewById(R.id.channel_list)).getChildCount() == 2);
        host.showCodeTo(bo, cy);

        shadowOf(host.activity).clickMenuItem(R.id.action_nieuwe_groep);
        host.follow();
        host.activity.findViewById(R.id.new_group_conversation_container).performClick();
        host.follow();
        assertTrue(host.activity instanceof CreateGroupConversationActivity);

        shadowOf(host.activity).clickMenuItem(R.id.action_save);
        // Saving with an empty subject stays on the screen, and the latest toast asks for a
        // subject.
        assertEquals(host.activity.getString(R.string.enter_subject), ShadowToast.getTextOfLatestToast());
        EditText subject = (EditText) host.activity.findViewById(R.id.text_group_subject);
        // The subject is appended one character at a time, as typing would add it, so the length
        // limit applies: "Overleg afdeling Noord-Oost" has 27 characters and is cut to its first
        // 25, and the counter then shows 0 left.
        for (char c : "Overleg afdeling Noord-Oost".toCharArray()) subject.append(String.valueOf(c));
        assertEquals("Overleg afdeling Noord-Oo", subject.getText().toString());
        assertEquals("0", ((TextView) host.activity.findViewById(R.id.characterCounter)).getText().toString());
        // a group image: the image opens the photo page, where the user takes the default avatar
        host.activity.findViewById(R.id.group_image).performClick();
        host.idle();
        host.activity.findViewById(R.id.avatar_text).performClick();
        host.idle();
        assertTrue(((ImageView) host.activity.findViewById(R.id.group_image)).getDrawable() instanceof BitmapDrawable);
        // The photo page must be gone before save is pressed, so that the save goes to the
        // creation screen's menu.
        assertNull(host.activity.getFragmentManager().findFragmentByTag(UserPhotoFragment.USER_PHOTO_TAG));
        // This save, with a subject and image set, leads on to the participant search that pick
        // uses.
        shadowOf(host.activity).clickMenuItem(R.id.action_save);
        host.idle();

        pick("Bo");
        pick("Cy");
        shadowOf(host.activity).clickMenuItem(R.id.action_save);

        JsonNode channel;
        // Skips the description of the peer's existing one-to-one conversation and any channel of
        // another type, stopping at the first new conversation.
        do channel = bo.next("channelDescription").get("body");
        while (channel.get("id").asText().equals(boChannel) || !channel.get("channelType").asText().equals("application/kanta+conversation"));
        // Three participants: the user and both picked peers.
        assertEquals(3, channel.get("participants").size());
        // The next message the peer receives is a subject message, whose content type is checked
        // here.
        assertEquals("application/kanta+channelsubject", bo.next("newChannelMessage").get("body").get("contentType").asText());
        // The channel screen starts some time after the save, so the test polls for it before
        // following.
        host.waitFor("the conversation", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
        host.follow();
        assertTrue(host.activity instanceof ChannelActivity);
        host.waitFor("the subject as title", () -> host.visibleTexts().contains("Overleg afdeling Noord-Oo"));
    }

    /** Types a name in the participant search and picks the first suggestion. */
    private void pick(String name) throws Exception {
        AutoCompleteTextView search = (AutoCompleteTextView) host.activity.findViewById(R.id.participant_search);
        search.setText(name);
        // A count of exactly one means the search has narrowed to that single match; getView(0,
        // ...) builds that suggestion's row, and clicking it picks the participant.
        host.waitFor(name + " as a suggestion", () -> search.getAdapter().getCount() == 1);
        search.getAdapter().getView(0, null, (ViewGroup) search.getParent()).performClick();
        host.idle();
    }
}
