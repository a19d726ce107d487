package nl.cyradex.kanta.fragment.qrcode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.ParticipantType;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J12: scanning a person's QR code on the Connect tab adds them and opens their profile; one's own code is refused. */
@RunWith(RobolectricTestRunner.class)
public class ScanPersonQrCodeTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void scannedPersonIsAddedAndTheirProfileOpens() throws Exception {
        host = new AppHost().startSignedUp();
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        host.openScanner();

        // one's own code (what QrCodeFragment encodes): a bar, no profile
        host.scan(ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains(host.activity.getString(R.string.scanner_scanned_own_qr)));
        assertNull(org.robolectric.Shadows.shadowOf(host.activity).peekNextStartedActivity());

        host.scan(bo.userId);
        host.waitFor("Bo's profile", () -> host.follow() != null);
        assertTrue(host.activity instanceof ProfileActivity);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Bo Visser"));
        assertEquals(ParticipantType.NORMAL, ParticipantManager.getInstance().getParticipant(UUID.fromString(bo.userId)).getParticipantType());
    }
}
