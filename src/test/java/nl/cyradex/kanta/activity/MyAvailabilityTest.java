package nl.cyradex.kanta.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.StatusManager;
import nl.cyradex.kanta.model.messages.StatusType;
import standin.server.AddressBookPeer;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J34: toggle my availability on my profile; the address-book service keeps it and answers with it. */
@RunWith(RobolectricTestRunner.class)
public class MyAvailabilityTest {

    private AppHost host;

    @After
    public void stop() {
        if (host != null) host.server.stop();
    }

    @Test
    public void statusToggleIsAnsweredByTheService() throws Exception {
        host = new AppHost();
        AddressBookPeer addressBook = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        host.launch();
        host.follow();
        host.signUp("An", "Jansen");
        subscribe(host, addressBook.qrContent());
        host.launch();
        host.tap("Over");
        // the About tab's card shows my status from the service's business card (J15)
        host.waitFor("my business card", () -> StatusManager.getInstance().getStatus() == StatusType.AVAILABLE);
        host.tap("An Jansen");
        host.follow();
        assertEquals(R.drawable.check_round, statusIcon());

        host.activity.findViewById(R.id.status_view).performClick();
        host.waitFor("the service's answer: unavailable", () -> statusIcon() == R.drawable.status_unavailable_web_alpha);
    }

    private int statusIcon() {
        ImageView icon = (ImageView) host.activity.findViewById(R.id.status_image_view);
        return icon == null || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** J13 from the main screen: the Connect tab's scanner reads the service's code (as the scanner library hands it on), accept. */
    static void subscribe(AppHost host, String qrContent) throws Exception {
        host.tap("Kanta-code");
        host.activity.findViewById(R.id.button_scan_qr).performClick();
        host.idle();
        BarcodeView view = (BarcodeView) host.activity.findViewById(R.id.barcode_scanner);
        Field resultHandler = BarcodeView.class.getDeclaredField("resultHandler");
        resultHandler.setAccessible(true);
        Message.obtain((Handler) resultHandler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(qrContent, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        host.idle();
        host.waitFor("the add-on screen", () -> host.follow() != null);
        host.activity.findViewById(R.id.button_addon_accepteren).performClick();
        host.waitFor("the service's welcome", () -> host.activity.findViewById(R.id.htmlinfo_webview) != null);
    }
}
