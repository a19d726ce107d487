/*
 * Creates one lazily built, process-wide ConnectHandlerImpl without the AndroidAnnotations
 * generated factory. It keeps the application context and injects the application and a
 * ContextMetaChannelManager by hand.
 */
package nl.cyradex.kanta.connect;

import android.content.Context;

import nl.cyradex.kanta.KantaApplication_;
import nl.cyradex.kanta.util.ContextMetaChannelManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConnectHandlerSingleton extends ConnectHandlerImpl {
	private static ConnectHandlerSingleton instance = null;
	private Context context;

	private ConnectHandlerSingleton(final Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * The first call fixes the context, and later callers' contexts are ignored. The view-change
	 * notifier is cleared for construction and injection, then the previous one is restored.
	 */
	public static ConnectHandlerSingleton getInstance(final Context context) {
		if (instance == null) {
			final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// Keeps the application context, not the caller's, so an Activity passed in is not
			// retained by the static instance.
			instance = new ConnectHandlerSingleton(context.getApplicationContext());
			instance.injectFields();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance;
	}	

	private void injectFields() {
		this.application = KantaApplication_.getApplicationInstance();		
		this.utils = ContextMetaChannelManager.create(context);
	}
}
