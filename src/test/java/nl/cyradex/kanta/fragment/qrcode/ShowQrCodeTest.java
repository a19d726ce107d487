package nl.cyradex.kanta.fragment.qrcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11: the Connect tab shows my QR code; a peer who scans it opens here as a profile. */
@RunWith(RobolectricTestRunner.class)
public class ShowQrCodeTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void peerScanningMyCodeOpensTheirProfile() throws Exception {
        host = new AppHost().startSignedUp();
        ((TabLayout) host.activity.findViewById(R.id.tabs)).getTabAt(2).select();
        ImageView code = (ImageView) host.activity.findViewById(R.id.qr_code);
        host.waitFor("the QR code", () -> code.getDrawable() != null);

        // the peer's camera reads the shown code; as the bitmap is the exact code, it is read as a pure barcode
        // (without that hint zxing's finder misses about one random code in thirty)
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString(), scanned);

        // what the app's scanner does with a person's code (ScanQrFragment.addParticipant): scan, then a direct conversation
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        bo.scan(scanned);
        bo.openConversation(scanned);
        host.waitFor("Bo's profile", () -> host.follow() != null);
        assertTrue(host.activity instanceof ProfileActivity);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Bo Visser"));
    }
}
