/*
 * Checks picking the current location. An address-book peer is subscribed before the locations
 * screen opens, then a name is added and its row tapped. The test polls until the locations screen
 * is finishing. It then checks LocationManager's current location, and that the address-book peer
 * kept the same name at index 1 of its entry for the current user's participant id.
 */
package nl.cyradex.kanta.activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.LocationManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AddressBookPeer;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;

/** J37: pick my current location: the address book gets it, the locations screen closes when it answers. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void userPicksACurrentLocation() throws Exception {
        host = new AppHost().startSignedUp();
        AddressBookPeer book = AddressBookScreens.subscribe(host);
        LocationActivity screen = LocationScreens.open(host);
        LocationScreens.add(host, "Kantoor Utrecht");

        LocationScreens.row(screen, "Kantoor Utrecht").findViewById(R.id.listItemContainer).performClick();
        host.waitFor("the address book's answer", screen::isFinishing);

        assertEquals("Kantoor Utrecht", LocationManager.getInstance().getCurrentLocation().getName());
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        assertEquals("Kantoor Utrecht", book.keptStatusLocation(me)[1]);
    }
}
