package nl.cyradex.kanta.activity;

import android.view.View;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.PinLockManager;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41: turn the PIN off; the settings screen asks the PIN first, and afterwards the app no longer asks it. */
@RunWith(RobolectricTestRunner.class)
public class PinOffTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void userTurnsThePinOff() throws Exception {
        host = new AppHost().startSignedUp();
        MainActivity main = (MainActivity) host.activity;
        PinScreens.openSettings(host);
        PinScreens.turnOn(host, "2468");
        host.activity.onBackPressed();
        host.back(main);

        // the settings screen of an enabled PIN asks it first
        PinScreens.openSettings(host);
        PincodeSettingsActivity settings = (PincodeSettingsActivity) host.activity;
        host.follow();
        assertTrue(host.visibleTexts().contains(host.activity.getString(R.string.unlock_pin_settings)));
        PinScreens.type(host, "2468");
        host.back(settings);

        ((Switch) settings.findViewById(R.id.pincode_toggle_switch)).setChecked(false);
        host.idle();
        assertEquals(View.GONE, settings.findViewById(R.id.change_pin_view).getVisibility());
        assertFalse(PinLockManager.getInstance().isPinEnabled());

        // back in the app long after: no PIN asked
        host.leave();
        PinLockManager.getInstance().setLastSession(new Date(0));
        host.comeBack();
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }
}
