/*
 * Checks push end to end against AppHost's server. After sign-up the test polls until the server
 * holds a notification registration for the current user, and compares its token and package name.
 * It then leaves the app and runs GcmIntentService directly on two pushes, one with and one
 * without UserID. Finally it starts the first notification's content intent and expects
 * MainActivity_ with its pager.
 */
package nl.cyradex.kanta.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.MainActivity_;
import nl.cyradex.kanta.manager.ParticipantManager;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B4: on connecting the device registers its push token with the server; a push's notification opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppHost host;

    @After
    public void stop() {
        // Stops the server the test started through AppHost, whether the test passed or failed.
        host.server.stop();
    }

    @Test
    public void deviceRegistersForPushAndTheNotificationOpensTheMainScreen() throws Exception {
        host = new AppHost().startSignedUp();
        String me = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        host.waitFor("the push registration", () -> !host.server.notificationRegistrations(me).isEmpty());
        List<JsonNode> registrations = host.server.notificationRegistrations(me);
        // The expected token comes from a fresh register call with the same sender id, so this
        // relies on it giving back the token the app already sent.
        assertEquals(GoogleCloudMessaging.getInstance(host.app).register("YOUR_GCM_SENDER_ID"), registrations.get(0).path("token").asText());
        assertEquals(host.app.getPackageName(), registrations.get(0).path("bundleIdentifier").asText());

        // The app goes to the background first, so the pushes are handled while no activity is
        // resumed and the connect service may be destroyed.
        host.leave();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("UserID", me).putExtra("Message", "2");
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This first Notification object is kept: cancelAll below removes it from the manager, but
        // its contentIntent is still read further down.
        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        // a push without a user id is shown too
        notifications.cancelAll();
        Robolectric.buildIntentService(GcmIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", "2")).create().handleIntent();
        assertNotNull(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertNotNull(host.app.getPackageManager().resolveActivity(open, 0));
        // start loads the class named by the intent's component, so the saved intent must be
        // explicit; resolveActivity above confirms the manifest declares it.
        host.start(open);
        assertTrue(host.activity instanceof MainActivity_);
        assertNotNull(host.activity.findViewById(R.id.pager));
    }
}
