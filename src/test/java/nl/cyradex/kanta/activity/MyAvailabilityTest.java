/*
 * Checks toggling my availability against an address-book peer built from
 * stubs/data/addressbook.json and subscribed through its QR content. After the About tab's status
 * comes from the service, the own profile is opened and its status icon is checked. Tapping the
 * status line then waits until the icon becomes the unavailable drawable.
 */
package nl.cyradex.kanta.activity;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // host stays null if the AppHost constructor throws, so the server is stopped only when a
        // host exists.
        if (host != null) host.server.stop();
    }

    @Test
    public void statusToggleIsAnsweredByTheService() throws Exception {
        host = new AppHost();
        AddressBookPeer addressBook = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        host.startSignedUp();
        host.subscribe(addressBook.qrContent());
        host.launch();
        host.tap("Over");
        // the About tab's card shows my status from the service's business card (J15)
        host.waitFor("my business card", () -> StatusManager.getInstance().getStatus() == StatusType.AVAILABLE);
        host.tap("An Jansen");
        host.follow();
        LocationScreens.cardShown(host);
        assertEquals(R.drawable.check_round, statusIcon());

        host.activity.findViewById(R.id.status_view).performClick();
        host.waitFor("the service's answer: unavailable", () -> statusIcon() == R.drawable.status_unavailable_web_alpha);
    }

    private int statusIcon() {
        ImageView icon = (ImageView) host.activity.findViewById(R.id.status_image_view);
        // Reads the drawable resource id through Robolectric's shadow. 0 stands for no icon view
        // or no drawable yet, which keeps the waitFor condition false instead of throwing.
        return icon == null || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
