package nl.cyradex.kanta.activity;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J38 and B5: add a location from the locations screen (an empty name can't be saved); the stored row reaches the open list live. */
@RunWith(RobolectricTestRunner.class)
public class LocationAddTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void userAddsALocation() throws Exception {
        host = new AppHost().startSignedUp();
        LocationActivity screen = LocationScreens.open(host);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_locations_placeholder).getVisibility());

        assertFalse(LocationScreens.add(host, ""));
        assertTrue(LocationScreens.add(host, "Kantoor Utrecht"));

        assertNotNull(LocationScreens.row(screen, "Kantoor Utrecht"));
        assertEquals(View.GONE, screen.findViewById(R.id.no_locations_placeholder).getVisibility());
    }
}
