/*
 * Checks changing the PIN. After turning the PIN on with 2468, it opens the change screen, types
 * 1357 twice (create, then confirm) and returns to the settings activity. It checks the activated
 * text, and that the app lock accepts 1357 and rejects 2468. It then opens the change screen again
 * and leaves it with back, expecting the switch still on and 1357 still valid.
 */
package nl.cyradex.kanta.activity;

import android.widget.Switch;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyradex.kanta.R;
import standin.server.AppHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J43: change the PIN from the PIN settings: the new one is created and confirmed, the old one no longer unlocks. */
@RunWith(RobolectricTestRunner.class)
public class PinChangeTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void userChangesThePin() throws Exception {
        host = new AppHost().startSignedUp();
        PinScreens.openSettings(host);
        PinScreens.turnOn(host, "2468");
        // The settings instance is kept so host.back can return to it and its switch can be read
        // after the PIN screens close.
        PincodeSettingsActivity settings = (PincodeSettingsActivity) host.activity;

        host.activity.findViewById(R.id.change_pin_view).performClick();
        host.follow();
        PinScreens.type(host, "1357");
        PinScreens.type(host, "1357");
        host.back(settings);

        assertTrue(host.visibleTexts().contains("Kanta-pincode is geactiveerd."));
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("1357"));
        assertFalse(LockManager.getInstance().getAppLock().checkPasscode("2468"));

        // opening the change again and going back leaves the PIN on
        host.activity.findViewById(R.id.change_pin_view).performClick();
        host.follow();
        host.activity.onBackPressed();
        host.back(settings);
        assertTrue(((Switch) settings.findViewById(R.id.pincode_toggle_switch)).isChecked());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("1357"));
    }
}
