/*
 * Drives the profile of an address-book colleague from both sides. A peer, Bo, uploads a photo,
 * joins the address-book service by redeeming the voucher from its QR content, and sets an
 * Unavailable status in Kamer 12. The user then subscribes to the same service, searches the
 * contacts for "Vis" and opens Bo's profile. The assertions cover Bo's name, status drawable,
 * photo width, location and the Adresboek service label, and check that Bo's card leaves the
 * user's own status unchanged.
 */
package nl.cyradex.kanta.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.StatusManager;
import nl.cyradex.kanta.model.messages.StatusType;
import standin.server.AddressBookPeer;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: the profile of a colleague found in the address book: name, photo, status, location and services. */
@RunWith(RobolectricTestRunner.class)
public class ViewProfileTest {

    private AppHost host;

    @After
    public void stop() {
        // host stays null if the AppHost constructor throws, so the guard keeps cleanup from
        // hiding that error behind a NullPointerException.
        if (host != null) host.server.stop();
    }

    @Test
    public void profileShowsNamePhotoStatusLocationAndServices() throws Exception {
        host = new AppHost();
        // The address-book peer is attached to host.server before sign-up. Its qrContent() JSON is
        // read twice below: once for Bo's voucher and once for the user's subscription.
        AddressBookPeer addressBook = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        host.startSignedUp();
        // Bo: a photo, in the address book through its voucher, unavailable in room 12
        ChatPeer bo = new ChatPeer("Bo", "Visser");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8 by 8 JPEG: the width 8 is what the profile image's bitmap is checked against at the
        // end, so changing the size here means changing that assertion.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        bo.updatePhoto("Bo", "Visser", photo.toByteArray());
        // code_body holds the userId that Bo opens a query channel to and the voucherId that Bo
        // redeems on it.
        JsonNode qr = new ObjectMapper().readTree(addressBook.qrContent()).get("code_body");
        String query = bo.openQueryChannel(qr.get("userId").asText());
        bo.send(query, "application/kanta+voucherId", ("{\"voucherId\":\"" + qr.get("voucherId").asText() + "\"}").getBytes(StandardCharsets.UTF_8));
        bo.send(query, "application/kanta+statusLocationUpdate", "{\"status\":\"Unavailable\",\"location\":\"Kamer 12\"}".getBytes(StandardCharsets.UTF_8));
        // Waiting for the result means the status and location are recorded before the user opens
        // the card.
        bo.nextMessage("application/kanta+statusLocationResult");
        host.subscribe(addressBook.qrContent());

        host.launch();
        ((TabLayout) host.activity.findViewById(R.id.tabs)).getTabAt(1).select();
        host.idle();
        shadowOf(host.activity).clickMenuItem(R.id.action_show_searchbar);
        host.idle();
        ((EditText) host.activity.findViewById(R.id.contact_search)).setText("Vis");
        host.waitFor("Bo found in the address book", () -> host.visibleTexts().contains("Bo Visser"));
        // The user's own status must be AVAILABLE before the tap, so the last assertion can catch
        // Bo's Unavailable status leaking into it.
        host.waitFor("my own status", () -> StatusManager.getInstance().getStatus() == StatusType.AVAILABLE);
        host.tap("Bo Visser");
        host.follow();

        assertEquals("Bo Visser", ((TextView) host.activity.findViewById(R.id.profile_text)).getText().toString());
        host.waitFor("the business card", () -> host.visibleTexts().contains("Kamer 12"));
        ImageView status = host.activity.findViewById(R.id.status_image_view);
        // getCreatedFromResId names the resource the status image was inflated from, so
        // Unavailable must map to status_unavailable_web_alpha.
        assertEquals(R.drawable.status_unavailable_web_alpha, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(8, ((BitmapDrawable) ((ImageView) host.activity.findViewById(R.id.profile_image)).getDrawable()).getBitmap().getWidth());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Adresboek"));
        // Bo's card leaves my own status as it was
        assertEquals(StatusType.AVAILABLE, StatusManager.getInstance().getStatus());
    }
}
