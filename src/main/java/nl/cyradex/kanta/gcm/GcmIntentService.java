/*
 * Handles a Google Cloud Messaging push intent and shows a system notification for it. An intent
 * is acted on only when it has extras and is of type "gcm". The notification is shown when the
 * payload's UserID is absent or unparseable, or matches the current participant; any other user
 * gets a log line only. The wake lock held by GcmBroadcastReceiver is released at the end of every
 * normal pass.
 */
package nl.cyradex.kanta.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.MainActivity_;
import nl.cyradex.kanta.manager.ParticipantManager;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private String logTag = "KANTA " + this.getClass().getSimpleName();
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType reads the GCM type of the intent; only the "gcm" type counts as a data
        // message here.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty() && "gcm".equals(messageType)) {
            // UserID should be a UUID string; a missing or malformed value is treated as null.
            UUID messageUserId = parseUserId(extras.getString("UserID"));
            // Precondition: a current user must exist, or this line throws before the wake lock is
            // released.
            UUID currentUserId = ParticipantManager.getInstance().getCurrentUser().getParticipantId();

            Log.i("KANTA-CONNECT", "Received notification for UUID: " + messageUserId);
            Log.i("KANTA-CONNECT", "My UUID: " + currentUserId);

            // A null id, whether missing or malformed, still shows the notification, so payloads
            // without UserID are always shown.
            if(messageUserId == null || currentUserId.equals(messageUserId)) {
                showNotification(extras.getString("Message"));
            } else {
                Log.e("KANTA-CONNECT", "Received notification for old version of Kanta");
            }
        }
        // Reached whether or not a notification was shown, releasing the wakeful intent's wake
        // lock.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Returns null instead of throwing for null or non-UUID text.
     */
    private UUID parseUserId(String userId) {
        if (userId == null) {
            return null;
        }
        try {
            return UUID.fromString(userId);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void showNotification(String notificationText) {

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens MainActivity_.
        PendingIntent pendingMainIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity_.class), 0);

        String notificationString;

        try {
            // A numeric payload becomes a count phrase: "3" gives 3 plus the plural string, "1" or
            // "0" the singular. Any other text is shown as sent.
            int numberOfNotifications = Integer.parseInt(notificationText);
            if (numberOfNotifications > 1) {
                notificationString = numberOfNotifications + getResources().getString(R.string.notification_new_messages);
            } else {
                notificationString = numberOfNotifications + getResources().getString(R.string.notification_new_message);
            }
        } catch (NumberFormatException e) {
            Log.d(logTag, "Received a notification that isn't a number");
            notificationString = notificationText;
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(notificationString))
                .setContentText(notificationString)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        mBuilder.setContentIntent(pendingMainIntent);

        Notification notification = mBuilder.build();
        // Adds the default sound, vibration and lights to the notification.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // The fixed NOTIFICATION_ID makes each new notification replace the previous one instead
        // of stacking.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
