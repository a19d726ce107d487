package nl.cyradex.kanta.connect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import nl.cyradex.kanta.KantaApplication;

/**
 * Keeps the connect service running while any activity of the app is visible: each started
 * activity holds the connection and releases it when it stops, so the service stops once the
 * last one goes to the background.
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
