package nl.cyradex.kanta.fragment.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;

import nl.cyradex.kanta.R;
import standin.server.AddressBookPeer;
import standin.server.AppHost;
import standin.server.ChatPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the Contacts tab's search filters the contacts and, from 3 characters on, asks the address-book service; closed, it shows the contacts again. */
@RunWith(RobolectricTestRunner.class)
public class SearchContactsTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void searchFindsContactsAndFromThreeLettersTheAddressBook() throws Exception {
        host = new AppHost();
        AddressBookPeer addressBook = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        host.startSignedUp();
        Activity main = host.activity;
        ChatPeer cas = user("Cas", "Visser");
        user("Bo", "Visser");
        host.openScanner();
        host.scan(cas.userId);
        host.waitFor("Cas's profile", () -> host.follow() != null);
        host.back(main);
        host.subscribe(addressBook.qrContent());

        host.back(main);
        ((TabLayout) host.activity.findViewById(R.id.tabs)).getTabAt(1).select();
        host.idle();
        shadowOf(host.activity).clickMenuItem(R.id.action_show_searchbar);
        host.idle();
        EditText search = (EditText) host.activity.findViewById(R.id.contact_search);

        // two letters: the contacts only, nothing sent to the service
        search.setText("Vi");
        host.waitFor("Cas found", () -> host.contactNames().contains("Cas Visser"));
        Thread.sleep(2000);
        host.idle();
        assertEquals("[Cas Visser]", host.contactNames().toString());

        search.setText("Vis");
        host.waitFor("Bo found by the address book", () -> host.contactNames().contains("Bo Visser"));
        assertTrue(host.contactNames().contains("Cas Visser"));

        // closing the search shows the contacts again, Cas too, who became one after the tab was made
        shadowOf(host.activity).clickMenuItem(R.id.action_show_searchbar);
        host.idle();
        assertTrue(host.contactNames().toString(), host.contactNames().contains("Cas Visser"));
    }

    /** A peer with a photo, as every app user has one (the sign-up's default avatar at least). */
    private static ChatPeer user(String firstName, String familyName) throws Exception {
        ChatPeer user = new ChatPeer(firstName, familyName);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        user.updatePhoto(firstName, familyName, photo.toByteArray());
        user.next("updatedUserInfo");
        return user;
    }
}
