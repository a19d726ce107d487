/*
 * Reacts to the result of a contact reset. Both outcomes restart the connect service, clear the
 * content of the fragment tagged with AboutFragment.sCurrentTitle and show a toast. Success also
 * sets two preference flags and broadcasts that participants changed. setActivity must be called
 * first, because every callback reads the activity.
 */
package nl.cyradex.kanta.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.fragment.main.AboutFragment;
import nl.cyradex.kanta.model.Participant;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class ResetContactsHandler {

	@App
	KantaApplication app;
	
	@Pref
	KantaPreferencesHelper prefs;

	private Activity activity;

	public void onResetSuccess() {
		// Both flags are written before the service restarts, so they are already in place when it
		// starts.
		prefs.getFixMetaChannelAfterContactReset().put(true);
		prefs.getContactsShouldBeAddedToMetaChannel().put(true);

		KantaApplication.getInstance().startConnectService();
		BaseKantaFragment fragment = (BaseKantaFragment) (activity.getFragmentManager()).findFragmentByTag(AboutFragment.sCurrentTitle);
		fragment.removeContent();
		showToast(activity.getString(R.string.reset_contacts_success));
		broadcastContactsChanged();
	}

	private void broadcastContactsChanged() {
		// The action is the Participant class name, so local receivers registered for that action
		// learn that contacts changed.
		Intent intent = new Intent(Participant.class.getName());
		android.support.v4.content.LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(intent);
	}

	@UiThread
	public void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	public void onResetFailure() {
		KantaApplication.getInstance().startConnectService();
		BaseKantaFragment fragment = (BaseKantaFragment) (activity.getFragmentManager()).findFragmentByTag(AboutFragment.sCurrentTitle);
		fragment.removeContent();
		showToast(activity.getString(R.string.reset_contacts_failure));
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
