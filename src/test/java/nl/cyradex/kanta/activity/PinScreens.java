package nl.cyradex.kanta.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import java.time.Duration;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.main.AboutFragment;
import standin.server.AppHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the PIN screens as a user works them (About tab row, settings switch, the PIN keyboard). */
final class PinScreens {

    private static final int[] KEYS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2, R.id.pin_code_button_3,
            R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6, R.id.pin_code_button_7, R.id.pin_code_button_8,
            R.id.pin_code_button_9};

    private PinScreens() {
    }

    /** From the main screen: About tab, tap the PIN row; returns on the PIN settings screen (or the PIN asked first). */
    static void openSettings(AppHost host) {
        ((android.support.v4.view.ViewPager) host.activity.findViewById(R.id.pager)).setCurrentItem(AboutFragment.VERSION_TAB, false);
        host.idle();
        host.activity.findViewById(R.id.pin_settings_view).performClick();
        host.follow();
    }

    /** Taps the digits on the PIN keyboard of the current KantaPinActivity. */
    static void type(AppHost host, String pin) {
        for (char digit : pin.toCharArray()) {
            View key = host.activity.findViewById(KEYS[digit - '0']);
            long t = SystemClock.uptimeMillis();
            float x = key.getWidth() / 2f, y = key.getHeight() / 2f;
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** J40 on the settings screen: switch on, create and confirm the PIN; back on the settings screen. */
    static void turnOn(AppHost host, String pin) {
        PincodeSettingsActivity settings = (PincodeSettingsActivity) host.activity;
        ((Switch) settings.findViewById(R.id.pincode_toggle_switch)).setChecked(true);
        host.follow();
        assertTrue(host.activity instanceof KantaPinActivity);
        type(host, pin);
        type(host, pin);
        assertTrue(host.activity.isFinishing());
        host.back(settings);
    }
}
