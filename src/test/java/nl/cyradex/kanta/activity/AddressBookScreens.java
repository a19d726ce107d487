package nl.cyradex.kanta.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.addon.AddonActivity;
import nl.cyradex.kanta.fragment.main.ConnectFragment;
import nl.cyradex.kanta.fragment.qrcode.ScanQrFragment;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.model.ServiceState;
import standin.server.AddressBookPeer;
import standin.server.AppHost;

import static org.junit.Assert.assertTrue;

/** Test helper: the address-book service on the stand-in server, and subscribing to it as a user does (J13). */
final class AddressBookScreens {

    private AddressBookScreens() {
    }

    /**
     * From the main screen: Connect tab, scan, the camera decodes the service's QR code (the scanner library hands
     * its decoded text to the app's callback), accept on the add-on screen; returns to the main screen once active.
     */
    static AddressBookPeer subscribe(AppHost host) throws Exception {
        AddressBookPeer book = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        Activity main = host.activity;
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(ConnectFragment.DEFAULT_TAB, false);
        host.idle();
        main.findViewById(R.id.button_scan_qr).performClick();
        host.idle();
        ScanQrFragment scanner = null;
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ScanQrFragment) scanner = (ScanQrFragment) fragment;
        }
        Field callback = ScanQrFragment.class.getDeclaredField("barcodeCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(new BarcodeResult(new Result(book.qrContent(), null, null, BarcodeFormat.QR_CODE), null));
        host.waitFor("the add-on screen", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        host.follow();
        assertTrue(host.activity instanceof AddonActivity);
        host.activity.findViewById(R.id.button_addon_accepteren).performClick();
        host.waitFor("the active address book", () -> ServiceRequestManager.getInstance().hasContactService()
                && ServiceRequestManager.getInstance().getContactService().getServiceState() == ServiceState.ACTIVE);
        host.activity.onBackPressed();
        host.back(main);
        return book;
    }
}
