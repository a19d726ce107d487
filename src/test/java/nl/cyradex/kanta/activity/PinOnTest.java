/*
 * Checks turning the PIN on. Opening the PIN row from the About tab must land on
 * PincodeSettingsActivity with the change-PIN row hidden. PinScreens.turnOn then switches it on
 * and types 2468 twice. Afterwards the change row shows, the activated text is visible, and
 * PinLockManager reports the PIN enabled with 2468 stored.
 */
package nl.cyradex.kanta.activity;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.PinLockManager;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J40: turn the PIN on from the About tab: create + confirm on the app's PIN screen. */
@RunWith(RobolectricTestRunner.class)
public class PinOnTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void userCreatesAndConfirmsAPin() throws Exception {
        host = new AppHost().startSignedUp();
        PinScreens.openSettings(host);
        assertTrue(host.activity instanceof PincodeSettingsActivity);
        assertEquals(View.GONE, host.activity.findViewById(R.id.change_pin_view).getVisibility());

        PinScreens.turnOn(host, "2468");

        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.change_pin_view).getVisibility());
        // The visible texts double as the failure message, so a miss shows what the screen did
        // display.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Kanta-pincode is geactiveerd."));
        assertTrue(PinLockManager.getInstance().isPinEnabled());
        assertEquals("2468", PinLockManager.getInstance().getPinSettings().getPincode());
    }
}
