/*
 * Gives activities a helper that hands messages to the connect service and logs a KantaException
 * instead of passing it on. It also keeps the window full screen. While suppressImmersive is
 * false, the full-screen flags are applied again on every resume and on every window focus change,
 * because the system can show the bars again when focus moves away.
 */
package nl.cyradex.kanta.fragment;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.util.ConnectServiceProvider;

public class KantaBaseActivity extends FragmentActivity {

    private static final String logTag = KantaBaseActivity.class.getCanonicalName();

    private boolean suppressImmersive = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Failures are only logged, so callers get no sign that the message was not sent.
     */
    protected void sendMessage(TransientMessage transientMessage, TransientChannel transientChannel, TransientParticipant participant) {
        try {
            ConnectServiceProvider.getConnectService().sendMessage(transientMessage, transientChannel, participant);
        } catch (KantaException e) {
            ErrorLogger.logError(logTag, "Exception thrown when sending message", e);
        }
    }

    protected void enableImmersiveMode() {
        // Below API 16 only the window FLAG_FULLSCREEN is available; the system UI visibility
        // flags used below need API 16, and IMMERSIVE_STICKY needs API 19.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT < 19) {
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            } else {
                // From API 19 the navigation bar is hidden too, and sticky immersive lets a swipe
                // show the bars briefly without clearing these flags.
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!suppressImmersive) {
            enableImmersiveMode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!suppressImmersive) {
            enableImmersiveMode();
        }
    }

}
