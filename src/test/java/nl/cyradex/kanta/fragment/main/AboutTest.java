/*
 * Checks the About tab against an address-book peer set up on the host's server before sign-up.
 * After subscribing to the peer's QR content, the tab must show the card's name and the version
 * line, and the status icon must follow the status the service reports. A tap on the status view
 * must lead to the unavailable icon. After a fresh launch the same icon must come back, which
 * shows that the status comes from the service and is not kept from the old screen.
 */
package nl.cyradex.kanta.fragment.main;

import android.support.design.widget.TabLayout;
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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the About tab shows my card and the version; the status toggle reaches the service, whose business card sets the status. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void aboutTabShowsMyCardAndTogglesMyStatusAtTheService() throws Exception {
        host = new AppHost();
        AddressBookPeer addressBook = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        host.startSignedUp();
        host.subscribe(addressBook.qrContent());
        host.launch();
        openAbout();
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("An Jansen"));
        assertTrue(host.visibleTexts().contains(host.activity.getString(R.string.title_version) + " 1.18.0 (171)"));
        // Both the manager's status and the icon's source resource must match before the wait
        // ends.
        host.waitFor("the business card: available", () -> StatusManager.getInstance().getStatus() == StatusType.AVAILABLE && statusIcon() == R.drawable.check_round);

        host.activity.findViewById(R.id.status_view).performClick();
        host.waitFor("the service's answer: unavailable", () -> statusIcon() == R.drawable.status_unavailable_web_alpha);

        // a new main screen shows the status the service keeps
        host.launch();
        openAbout();
        host.waitFor("the business card: unavailable", () -> statusIcon() == R.drawable.status_unavailable_web_alpha);
    }

    private void openAbout() {
        ((TabLayout) host.activity.findViewById(R.id.tabs)).getTabAt(3).select();
        host.idle();
    }

    private int statusIcon() {
        ImageView icon = (ImageView) host.activity.findViewById(R.id.status_image_view);
        // Returns 0 while the view or its drawable is missing, so the waits keep polling instead
        // of failing. Otherwise it returns the resource id that Robolectric records for the
        // drawable.
        return icon == null || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
