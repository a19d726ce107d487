/*
 * Broadcast receiver that does nothing with what it receives and removes itself from
 * LocalBroadcastManager after a fixed delay.
 */
package nl.cyradex.kanta.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedReceiver extends BroadcastReceiver {

	private Timer timer;

	// Unregisters this receiver from the local broadcast manager once the delay has passed.
	public DelayedReceiver(long delayInMillis, final Context context) {
		timer = new Timer();
		// The Timer runs the task on its own thread, and the delay counts from construction, not
		// from registration.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				localBroadcastManager.unregisterReceiver(DelayedReceiver.this);
			}
		}, delayInMillis);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
