/*
 * Runs a GCM push through the receiver and then the service by hand. A current user is stored in
 * ParticipantManager, and a receive intent carrying that user's id and a count goes to
 * GcmBroadcastReceiver.onReceive. The service start it asks for is read back from Robolectric, and
 * GcmIntentService then runs on that same intent.
 */
package nl.cyradex.kanta.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    /** A push for the current user passes the receiver and the service and ends as "N nieuwe berichten". */
    @Test
    public void pushForCurrentUserPostsNotification() {
        Application application = RuntimeEnvironment.getApplication();
        Participant user = new Participant();
        user.setParticipantId(UUID.randomUUID());
        user.setFirstName("Ann");
        user.setFamilyName("Berg");
        user.setCurrentUser(true);
        user.setParticipantType(ParticipantType.NORMAL);
        ParticipantManager.getInstance().createParticipant(user);

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("UserID", user.getParticipantId().toString());
        push.putExtra("Message", "3");
        // onReceive is called directly rather than broadcast, and Robolectric only records the
        // service start it asks for, so the next line picks it up.
        new GcmBroadcastReceiver().onReceive(application, push);

        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent does the service's work on the test thread, so the notification is already
        // posted when it returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        // The expected text is the Message extra with the resource string appended directly, e.g.
        // "3" followed by that string.
        assertEquals("3" + application.getString(R.string.notification_new_messages), shadowOf(notification).getContentText());
    }
}
