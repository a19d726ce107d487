/*
 * Covers consent for a service found by a QR scan. The scan opens AddonActivity, which describes
 * the address-book service. Declining finishes the screen and removes the service's participant
 * from the database. A second scan of the same code is then accepted, which is confirmed by the
 * welcome HTML in the web view and by the service reaching ServiceState.ACTIVE.
 */
package nl.cyradex.kanta.activity.addon;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.model.ServiceState;
import standin.server.AddressBookPeer;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: scanning the address-book service's QR code offers it; decline removes it, accept redeems the voucher and shows its HTML. */
@RunWith(RobolectricTestRunner.class)
public class AddonTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void scannedServiceIsDeclinedThenAcceptedWithItsWelcome() throws Exception {
        host = new AppHost();
        // The peer is created on host.server before sign-up. Its qrContent() is scanned twice, so
        // the decline and the accept concern the same service.
        AddressBookPeer addressBook = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        host.startSignedUp();
        host.openScanner();
        host.scan(addressBook.qrContent());
        // The wait repeats follow() until it yields an activity, that is, until the add-on screen
        // has been started.
        host.waitFor("the add-on screen", () -> host.follow() != null);
        assertTrue(host.activity instanceof AddonActivity);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Zoek collega's en deel uw profiel."));
        // The id is read from the intent before declining, because the database check afterwards
        // needs the id of the participant that was removed.
        UUID serviceId = (UUID) host.activity.getIntent().getSerializableExtra(AddonActivity.PARTICIPANT_ID_KEY);

        host.activity.findViewById(R.id.button_addon_afwijzen).performClick();
        host.idle();
        assertTrue(host.activity.isFinishing());
        // idExists being false shows that declining deletes the scanned participant, not just that
        // it closes the screen.
        assertFalse(DatabaseHelper.getInstance().getParticipantDao().idExists(serviceId));


        // back on the main screen (from the launcher), the same code again: accept
        host.launch();
        host.openScanner();
        host.scan(addressBook.qrContent());
        host.waitFor("the add-on screen", () -> host.follow() != null);
        host.activity.findViewById(R.id.button_addon_accepteren).performClick();
        // The web view is checked for null first, because findViewById returns null while it is
        // absent. Only then is the HTML loaded with a base URL read.
        host.waitFor("the service's welcome", () -> host.activity.findViewById(R.id.htmlinfo_webview) != null
                && shadowOf((WebView) host.activity.findViewById(R.id.htmlinfo_webview)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) host.activity.findViewById(R.id.htmlinfo_webview)).getLastLoadDataWithBaseURL().data.contains("Welkom, An Jansen"));
        assertEquals(ServiceState.ACTIVE, ServiceManager.getInstance().getService(serviceId).getServiceState());
    }
}
