package nl.cyradex.kanta.fragment.main;

import android.support.design.widget.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.database.DatabaseHelper;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: seven taps on the About tab's version line clean the contacts; a contact with a conversation stays. */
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

        host.launch();
        ((TabLayout) host.activity.findViewById(R.id.tabs)).getTabAt(3).select();
        host.idle();
        for (int tap = 0; tap < 7; tap++) {
            host.activity.findViewById(R.id.version).performClick();
        }
        host.idle();
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Contacten opschonen"));
        host.waitFor("the reset", () -> host.activity.getString(R.string.reset_contacts_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.visibleTexts().contains("Contacten opschonen"));
        assertTrue(DatabaseHelper.getInstance().getParticipantDao().idExists(UUID.fromString(bo.userId)));
        host.waitFor("the connection back", () -> KantaApplication.getInstance().isConnected());
    }
}
