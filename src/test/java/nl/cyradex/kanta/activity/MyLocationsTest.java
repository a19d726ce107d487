/*
 * Checks the route from the About tab to the locations screen. After sign-up it taps the About tab
 * and the own name, and follows to the profile. It then taps the location line and expects the
 * followed activity to be a LocationActivity.
 */
package nl.cyradex.kanta.activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import standin.server.AppHost;

import static org.junit.Assert.assertTrue;

/** J35: my locations open from my profile. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationsTest {

    private AppHost host;

    @After
    public void stop() {
        if (host != null) host.server.stop();
    }

    @Test
    public void locationOfMyProfileOpensMyLocations() throws Exception {
        host = new AppHost().startSignedUp();
        host.tap("Over");
        host.tap("An Jansen");
        host.follow();

        host.activity.findViewById(R.id.location_view).performClick();
        assertTrue(host.follow() instanceof LocationActivity);
    }
}
