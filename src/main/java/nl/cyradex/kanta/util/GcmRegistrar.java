/*
 * Registers the device for push messages. The stored token and connection flag are read from
 * private preferences on the caller's thread. A background task then obtains a token and, when it
 * is new, changed or the device is marked unconnected, stores it and sends a registration body to
 * the connect service.
 */
package nl.cyradex.kanta.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.json.RegisterNotificationBody;

public class GcmRegistrar {

    public static void registerDevice(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("kanta.prefs", Context.MODE_PRIVATE);
        final String gcmId = prefs.getString("device.gcm.id", null);
        // Both values are captured before the task runs, so the comparison uses the state at the
        // time of the call.
        final boolean connected = prefs.getBoolean("device.connected", false);
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String regId = gcm.register("YOUR_GCM_SENDER_ID");

                    // For example, an unchanged stored token with connected true sends nothing,
                    // while a null stored token always re-registers.
                    if (gcmId == null || !gcmId.equals(regId) || !connected) {
                        prefs.edit().putString("device.gcm.id", regId).apply();

                        RegisterNotificationBody notificationBody = new RegisterNotificationBody();
                        notificationBody.setToken(regId);
                        notificationBody.setAppSandbox(false);
                        notificationBody.setDeviceModel(Build.MODEL);
                        notificationBody.setAppVersion("1.18.0");
                        notificationBody.setLangCode("nl-NL");
                        notificationBody.setSystemVersion(Build.VERSION.RELEASE);
                        notificationBody.setBundleIdentifier(context.getPackageName());

                        ConnectServiceProvider.getConnectService().registerNotifications(notificationBody);
                    }
                }
                catch (IOException ex) {
                    // A failed registration is only logged; the task returns null and does not
                    // retry.
                    ErrorLogger.logError(getClass().getName(), "Error during register for Google Cloud Messaging", ex);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
