package nl.cyradex.kanta.fragment.main;

import android.support.design.widget.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: seven taps on the About tab's version line clean the contacts: one without a conversation goes, one with a conversation stays. */
@RunWith(RobolectricTestRunner.class)
public class ResetContactsTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void sevenTapsOnTheVersionResetTheContacts() throws Exception {
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        host.openScanner();
        host.scan(bo.userId);
        host.waitFor("Bo's profile", () -> host.follow() != null);

        // Cy scans my code (her scanner opens a conversation with me, as the app's does), then deletes that empty
        // conversation from her list: she stays my contact without a conversation
        host.launch();
        ChatPeer cy = new ChatPeer("Cy", "de Wit");
        String direct = cy.openConversation(ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString());
        host.showCodeTo(cy);
        cy.leave(direct, null);
        host.waitFor("Cy gone from the conversation", () -> !ChannelManager.getInstance().isParticipantInChannel(UUID.fromString(cy.userId), UUID.fromString(direct)));
        host.waitFor("both as contacts", () -> contacts().containsAll(Arrays.asList("Bo Visser", "Cy de Wit")));

        ((TabLayout) host.activity.findViewById(R.id.tabs)).getTabAt(3).select();
        host.idle();
        for (int tap = 0; tap < 7; tap++) {
            host.activity.findViewById(R.id.version).performClick();
        }
        host.idle();
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Contacten opschonen"));
        host.waitFor("the reset", () -> host.activity.getString(R.string.reset_contacts_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.visibleTexts().contains("Contacten opschonen"));
        host.waitFor("Cy gone from the contacts", () -> contacts().equals(Arrays.asList("Bo Visser")));
        assertFalse(DatabaseHelper.getInstance().getParticipantDao().idExists(UUID.fromString(cy.userId)));
        assertTrue(DatabaseHelper.getInstance().getParticipantDao().idExists(UUID.fromString(bo.userId)));
        host.waitFor("the connection back", () -> KantaApplication.getInstance().isConnected());
    }

    /** The names the Contacts tab lists (the tab is shown, as a user looks at it). */
    private List<String> contacts() {
        ((TabLayout) host.activity.findViewById(R.id.tabs)).getTabAt(1).select();
        host.idle();
        return host.contactNames();
    }
}
