/*
 * Checks the services overview for a subscribed address-book peer. Scanning the QR content of an
 * already subscribed service shows the add-on screen with the accept button hidden. Its
 * service-info button opens KantaServicesOverviewActivity. The test waits for the service's
 * description and expects its name and exactly one list item. It then long-presses that row, taps
 * its delete button and waits for the list to empty.
 */
package nl.cyradex.kanta.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import nl.cyradex.kanta.R;
import standin.server.AddressBookPeer;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: the services overview lists the subscribed service, opens its details and removes it. */
@RunWith(RobolectricTestRunner.class)
public class ServicesOverviewTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void subscribedServiceIsListedDetailedAndRemoved() throws Exception {
        host = new AppHost();
        // The peer is registered on the host's server before sign-up and subscription, reading its
        // data from the stub JSON file.
        AddressBookPeer addressBook = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json"));
        host.startSignedUp();
        host.subscribe(addressBook.qrContent());

        // the code of a service one has: only "service info", which opens the overview at that service
        host.launch();
        host.openScanner();
        host.scan(addressBook.qrContent());
        // The condition polls host.follow() until it yields an activity, waiting for the add-on
        // screen to open.
        host.waitFor("the add-on screen", () -> host.follow() != null);
        assertEquals(View.GONE, host.activity.findViewById(R.id.button_addon_accepteren).getVisibility());
        host.activity.findViewById(R.id.button_service_info).performClick();
        host.follow();
        assertTrue(host.activity instanceof KantaServicesOverviewActivity);
        RecyclerView list = (RecyclerView) host.activity.findViewById(R.id.kanta_services_list);
        host.waitFor("the service's details", () -> host.visibleTexts().contains("Zoek collega's en deel uw profiel."));
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Adresboek"));
        assertEquals(1, list.getAdapter().getItemCount());

        // long-press the row, then its delete button
        list.getChildAt(0).findViewById(R.id.listItemContainer).performLongClick();
        host.idle();
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        host.waitFor("the service gone from the list", () -> list.getAdapter().getItemCount() == 0);
    }
}
