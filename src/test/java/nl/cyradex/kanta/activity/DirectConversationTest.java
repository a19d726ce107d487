/*
 * Drives the app as a signed-up user with two chat peers. Bo opens a conversation with the user
 * and Cas, so the app learns of Cas, and then Cas scans the user's code and becomes a contact.
 * From Cas's profile the test starts a direct conversation and checks that Cas receives its
 * channel description. It then reopens the profile and expects the open-conversation button to
 * lead to the same channel id.
 */
package nl.cyradex.kanta.activity;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.channel.ChannelActivity;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: from a contact's profile, start a direct conversation (the contact gets it), then open it again from there. */
@RunWith(RobolectricTestRunner.class)
public class DirectConversationTest {

    private AppHost host;

    @After
    public void stop() {
        // host stays null when startSignedUp throws; the check keeps that first failure from being
        // hidden by a NullPointerException here.
        if (host != null) host.server.stop();
    }

    @Test
    public void profileStartsAndThenOpensTheDirectConversation() throws Exception {
        host = new AppHost().startSignedUp();
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        ChatPeer cas = new ChatPeer("Cas", "de Boer");
        bo.openConversation(me, cas.userId);
        host.waitFor("Cas known", () -> ParticipantManager.getInstance().getParticipant(UUID.fromString(cas.userId)) != null);
        // Cas scans the user's Kanta code (J11): a contact, whose profile the app opens
        host.tap("Kanta-code");
        cas.scan(me);
        host.waitFor("Cas as a contact", () -> ParticipantManager.getInstance().getAllParticipants().size() == 1);
        // Takes the profile activity the scan started off the queue, so the later peek sees only
        // the conversation.
        shadowOf(host.activity).getNextStartedActivity();

        host.tap("Contacten");
        host.tap("Cas de Boer");
        host.follow();
        host.tap(host.activity.getString(R.string.start_conversation));
        // Peeks rather than takes, leaving the started activity queued for follow on the next
        // line.
        host.waitFor("the conversation", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
        UUID direct = (UUID) host.follow().getIntent().getExtras().get("intent.channel.id.key");
        assertTrue(host.activity instanceof ChannelActivity);
        assertNotNull(cas.next(m -> m.path("type").asText().equals("channelDescription") && m.path("body").path("id").asText().equals(direct.toString())));

        // the profile again, as the contacts tab opens it (MainActivity.openProfile)
        host.start(new Intent(host.app, ProfileActivity.class)
                .putExtra(ProfileActivity.PARTICIPANT_KEY, ParticipantManager.getInstance().getParticipant(UUID.fromString(cas.userId))));
        host.tap(host.activity.getString(R.string.open_conversation));
        assertEquals(direct, host.follow().getIntent().getExtras().get("intent.channel.id.key"));
    }
}
