package nl.cyradex.kanta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.util.UpdateDialog;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J45: the server's login answer says the app is outdated: the update prompt shows (each time on an accepted login,
 * which forces it; at most once a day when the server refuses the version); "update now" opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void outdatedAppIsPromptedToUpdate() throws Exception {
        host = new AppHost().startSignedUp();

        host.server.latestProtocolVersion = 4;
        TextView prompt = reconnectUntilPrompt();
        assertTrue(prompt.getText().toString().contains("nieuwe versie"));
        prompt.getRootView().findViewById(R.id.dialog_button).performClick();

        host.server.minimumProtocolVersion = 4;
        prompt = reconnectUntilPrompt();
        assertTrue(prompt.getText().toString().contains("niet meer ondersteund"));
        prompt.getRootView().findViewById(R.id.dialog_button).performClick();
        host.idle();
        Dialog closed = ShadowDialog.getLatestDialog();

        // refused again the same day: not shown again
        host.leave();
        host.comeBack();
        host.waitFor("the refusal", () -> UpdateDialog.dialogMessage != null);
        assertEquals(closed, ShadowDialog.getLatestDialog());
        assertFalse(closed.isShowing());

        // accepted but outdated: forced, shown although shown today
        host.server.minimumProtocolVersion = 3;
        prompt = reconnectUntilPrompt();
        prompt.getRootView().findViewById(R.id.dialog_button_update).performClick();
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://details?id=nl.cyradex.kanta", store.getDataString());
        assertTrue(host.activity.isFinishing());
    }

    /** The user leaves the app and comes back, so it logs in again; returns the prompt's message once it shows. */
    private TextView reconnectUntilPrompt() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        host.leave();
        host.comeBack();
        host.waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
    }
}
