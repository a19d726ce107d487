/*
 * Wires a ParticipantCleaner by hand. Each getInstance call builds a new cleaner with preferences
 * and the singleton reset handler, and cleanParticipants hands the parent's work to the background
 * executor.
 */
package nl.cyradex.kanta.util;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class ParticipantCleanerImpl extends ParticipantCleaner {
	
	private Context context;

	private ParticipantCleanerImpl(Context context) {
		this.context = context;
		init();
	}
	
	public static ParticipantCleanerImpl getInstance(Context context) {
		return new ParticipantCleanerImpl(context);
	}
	
	private void init() {
		prefs = new KantaPreferencesHelper(context);
		resetHandler = ResetContactsHandlerImpl.getInstance(context);
	}

	public void setContext(Context context) {
		this.context = context;
		init();
	}
	
	@Override
	public void cleanParticipants() {
		// Runs with no delay; any throwable goes to the default uncaught handler instead of being
		// lost on the worker thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					ParticipantCleanerImpl.super.cleanParticipants();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
    }

}
