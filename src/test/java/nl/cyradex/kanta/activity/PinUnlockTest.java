/*
 * Checks when the PIN is asked on return. The PIN 2468 is turned on and the delay item at index 3
 * chosen. Leaving and coming back without moving the last session starts no activity. Backdating
 * the last session makes KantaPinActivity start. On that screen a wrong PIN leaves it open and the
 * right one finishes it.
 */
package nl.cyradex.kanta.activity;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.PinLockManager;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J44 and B3: back in the app after the chosen delay the PIN is asked; a wrong PIN is refused, the right one unlocks. */
@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void pinIsAskedOnlyAfterTheDelayAndOnlyTheRightPinUnlocks() throws Exception {
        host = new AppHost().startSignedUp();
        MainActivity main = (MainActivity) host.activity;
        PinScreens.openSettings(host);
        PinScreens.turnOn(host, "2468");
        host.activity.findViewById(R.id.ask_pin_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // once per 10 minutes
        host.activity.onBackPressed();
        host.back(main);

        // left and back within the 10 minutes: not asked
        host.leave();
        host.comeBack();
        assertNull(shadowOf(host.app).peekNextStartedActivity());

        // left, and back 11 minutes later: asked
        host.leave();
        // Backdating the last session by 11 minutes puts it one minute past the 10-minute delay
        // chosen above. Since 11 exceeds 10, coming back must start the PIN screen.
        PinLockManager.getInstance().setLastSession(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(11)));
        host.comeBack();
        Intent asked = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(KantaPinActivity.class.getName(), asked.getComponent().getClassName());
        host.follow();

        PinScreens.type(host, "1357");
        assertFalse(host.activity.isFinishing());
        PinScreens.type(host, "2468");
        assertTrue(host.activity.isFinishing());
        host.back(main);
        // After the unlock, nothing further is queued to start.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }
}
