/*
 * Provides the reset handler as a lazily created singleton bound to the application context. It
 * fills the preferences and application fields by hand and routes toasts to the UI thread.
 */
package nl.cyradex.kanta.util;

import android.content.Context;

import nl.cyradex.kanta.KantaApplication_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetContactsHandlerImpl extends ResetContactsHandler {

	private Context context;
	private static ResetContactsHandlerImpl instance;
	
	private ResetContactsHandlerImpl(Context context) {
		this.context = context;
	}

	public static ResetContactsHandlerImpl getInstance(Context context) {
		if (instance == null) {
            // The current view notifier is cleared during construction and restored afterwards,
            // leaving any notifier in use unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// Only the first caller's context counts, and only its application context is kept.
			instance = new ResetContactsHandlerImpl(context.getApplicationContext());
			instance.initDependencies();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance;
	}
	
	private void initDependencies() {
		prefs = new KantaPreferencesHelper(context);
		app = KantaApplication_.getApplicationInstance();
	}
	
	@Override
	public void showToast(final String text) {
		// Posts the parent's toast to the UI thread with no delay, so reset callbacks arriving
		// from the database thread can show it.
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				ResetContactsHandlerImpl.super.showToast(text);
			}
		}, 0);
	}
	
}
