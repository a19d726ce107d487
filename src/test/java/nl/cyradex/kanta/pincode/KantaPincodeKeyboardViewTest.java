/*
 * Builds KantaPincodeKeyboardView inside a bare Activity and records each listener callback as a
 * string. It taps key 5 with a raw down/up touch pair and checks that the click and the ripple end
 * arrive in that order.
 */
package nl.cyradex.kanta.pincode;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.orangegangsters.lollipin.lib.interfaces.KeyboardButtonClickedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.cyradex.kanta.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KantaPincodeKeyboardViewTest {

    /** A tap on key 5 of the PIN keyboard reaches the listener as BUTTON_5, then the ripple-end that submits a full PIN. */
    @Test
    public void tappedKeyReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KantaPincodeKeyboardView keyboard = new KantaPincodeKeyboardView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(keyboard);
        final List<String> heard = new ArrayList<>();
        keyboard.setKeyboardButtonClickedListener(new KeyboardButtonClickedListener() {
            @Override
            public void onKeyboardClick(KeyboardButtonEnum key) {
                heard.add(key.name());
            }

            @Override
            public void onRippleAnimationEnd() {
                heard.add("ripple end");
            }
        });
        // Lets pending main-thread work such as layout run, so the button has a size before its
        // centre is computed.
        shadowOf(Looper.getMainLooper()).idle();

        View five = keyboard.findViewById(R.id.pin_code_button_5);
        long t = SystemClock.uptimeMillis();
        // Touching the centre keeps both events inside the button's bounds; a button that is still
        // zero-sized would give 0,0.
        float x = five.getWidth() / 2f, y = five.getHeight() / 2f;
        five.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The same down time t with the up 50 ms later makes the pair one short tap, not a long
        // press.
        five.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the main looper's clock on by one second, running callbacks posted with a delay up
        // to then; without it they would never reach the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // ArrayList.toString gives "[a, b]", so an extra callback, a missing one or a swapped
        // order all fail here.
        assertEquals("[BUTTON_5, ripple end]", heard.toString());
    }
}
