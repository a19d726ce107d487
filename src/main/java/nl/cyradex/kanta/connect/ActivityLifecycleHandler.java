package nl.cyradex.kanta.connect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import nl.cyradex.kanta.KantaApplication;

/**
 * Holds the connect service while any activity is started: each start acquires the connection and
 * each stop releases it. When one activity opens another, the new one starts before the old one
 * stops, so the service keeps running across the switch.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	private final KantaApplication application;

	public ActivityLifecycleHandler(KantaApplication application) {
		this.application = application;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		application.acquireConnection();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		application.releaseConnection();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
