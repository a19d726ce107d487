package nl.cyradex.kanta.fragment.qrcode;

import android.os.Looper;

import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.ParticipantType;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: scanning a person's QR code on the Connect tab adds them and opens their profile; one's own code is refused, and
 * a code of another kind is passed by; the camera is closed while the app is left. */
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
        // the camera closes while the user is away from the app, and opens again on return
        BarcodeView scanner = (BarcodeView) host.activity.findViewById(R.id.barcode_scanner);
        host.leave();
        assertNull(scanner.getCameraInstance());
        host.comeBack();
        assertNotNull(scanner.getCameraInstance());

        // a code that is no Kanta code, a web link or another kind of JSON code, is passed by until the scan times out
        String timeout = host.activity.getString(R.string.contact_timeout_for_server);
        for (String other : new String[]{"https://www.example.com/", "{\"code_type\":\"wifi\"}"}) {
            host.scan(other);
            host.waitFor("the timeout's bar", () -> host.visibleTexts().contains(timeout));
            // the bar's time passes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertFalse(host.visibleTexts().contains(timeout));
        }

        // one's own code (what QrCodeFragment encodes): a bar, no profile
        host.scan(ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains(host.activity.getString(R.string.scanner_scanned_own_qr)));
        assertNull(shadowOf(host.activity).peekNextStartedActivity());

        host.scan(bo.userId);
        host.waitFor("Bo's profile", () -> host.follow() != null);
        assertTrue(host.activity instanceof ProfileActivity);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Bo Visser"));
        assertEquals(ParticipantType.NORMAL, ParticipantManager.getInstance().getParticipant(UUID.fromString(bo.userId)).getParticipantType());
    }
}
