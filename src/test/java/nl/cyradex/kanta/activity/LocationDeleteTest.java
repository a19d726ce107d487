/*
 * Checks deleting a location end to end. After sign-up it opens the locations screen through
 * LocationScreens and adds two names. It long-presses one row and taps the delete button found in
 * that same row. It then expects that row gone, the other row kept, and LocationManager down to
 * one location.
 */
package nl.cyradex.kanta.activity;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.LocationManager;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J39: delete a location: long-press its row, tap the delete button that slides in. */
@RunWith(RobolectricTestRunner.class)
public class LocationDeleteTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void userDeletesALocation() throws Exception {
        host = new AppHost().startSignedUp();
        LocationActivity screen = LocationScreens.open(host);
        LocationScreens.add(host, "Thuis");
        LocationScreens.add(host, "Kantoor Utrecht");

        View row = LocationScreens.row(screen, "Thuis");
        row.findViewById(R.id.listItemContainer).performLongClick();
        // Idling here lets the main looper run the work the long press queued before the delete
        // tap.
        host.idle();
        row.findViewById(R.id.deleteButton).performClick();
        host.idle();

        assertNull(LocationScreens.row(screen, "Thuis"));
        assertTrue(LocationScreens.row(screen, "Kantoor Utrecht") != null);
        assertEquals(1, LocationManager.getInstance().getLocations().size());
    }
}
