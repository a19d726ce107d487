/*
 * Checks choosing the PIN ask delay. With the PIN turned on through PinScreens, tapping the
 * ask-PIN row opens a list dialog, and the item at index 1 is picked. The label then reads the
 * once-per-hour text, and PinLockManager reports a one-hour delay.
 */
package nl.cyradex.kanta.activity;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.PinLockManager;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J42: choose how often the PIN is asked; the label shows the choice and the lock keeps it. */
@RunWith(RobolectricTestRunner.class)
public class PinAskDelayTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void userChoosesOncePerHour() throws Exception {
        host = new AppHost().startSignedUp();
        PinScreens.openSettings(host);
        PinScreens.turnOn(host, "2468");

        host.activity.findViewById(R.id.ask_pin_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        host.idle();

        assertEquals("Eenmaal per uur", ((TextView) host.activity.findViewById(R.id.ask_pin_textview)).getText().toString());
        // TimeUnit.HOURS.toMillis(1) is 3,600,000, so the delay is compared in milliseconds.
        assertEquals(TimeUnit.HOURS.toMillis(1), PinLockManager.getInstance().getAskPinDelay());
    }
}
