/*
 * Walks the user through accepting or declining an add-on service for the participant id and
 * voucher passed in the launching intent, swapping an evaluation fragment, a waiting fragment and
 * an HTML info fragment in one container. Accepting shows the waiting fragment, registers an
 * outcome callback with ServiceManager under the participant id, and only then submits the connect
 * request on a background runner. The callback stores the service state and message, and a
 * UI-thread step replaces the waiting fragment with the info fragment showing the returned HTML.
 * Declining, or going back before accepting, deletes the participant and closes the activity.
 */
package nl.cyradex.kanta.activity.addon;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.activity.KantaServicesOverviewActivity;
import nl.cyradex.kanta.callback.StringCallback;
import nl.cyradex.kanta.fragment.addon.AddonAwaitFragment;
import nl.cyradex.kanta.fragment.addon.AddonEvaluateFragment;
import nl.cyradex.kanta.fragment.htmlinfo.HtmlInfoFragment;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.manager.SubscriptionUpdateHandler;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ServiceState;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.util.ConnectServiceProvider;

public class AddonActivity extends KantaBaseActivity implements KantaApplication.ConnectionListener {

	public static final String PARTICIPANT_ID_KEY = "intent.participant.id.key";
	public static final String VOUCHER_ID_KEY = "intent.voucher.id.key";
	
	private UUID participantId;
	private String voucherId;
	
	private AddonEvaluateFragment addonFormFragment;
	private AddonAwaitFragment addonProgressFragment;
	private HtmlInfoFragment infoFragment;
	/**
	 * Tracks which fragment occupies the container, so acceptAddon can tell whether the waiting
	 * fragment is already up.
	 */
	private Fragment currentFragment;
	
	/**
	 * Set once the user accepts; from then on onBackPressed keeps the participant instead of
	 * deleting it.
	 */
	private boolean addonAccepted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_addon);
      
        // The participant id arrives as a Serializable UUID extra and is cast back here, so the
        // caller must put a UUID under this key.
        participantId = (UUID) getIntent().getExtras().get(PARTICIPANT_ID_KEY);
        voucherId = getIntent().getExtras().getString(VOUCHER_ID_KEY);
		
		addonFormFragment = AddonEvaluateFragment.newInstance(participantId);
		addonProgressFragment = AddonAwaitFragment.newInstance(participantId);
		infoFragment = HtmlInfoFragment.newInstance();
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Added rather than replaced and kept off the back stack, so the evaluation form is the
		// base of the container.
		fragmentTransaction.add(R.id.addon_contentFragment, addonFormFragment);
		fragmentTransaction.commit();
		currentFragment = addonFormFragment;
		
		updateTitle(application.isConnecting(), getString(R.string.addon_register));
	}
	
	public void acceptAddon(View view) {
		// Repeated taps while the waiting fragment is shown do nothing, so only one callback and
		// one connect request are made per visit.
		if (currentFragment != addonProgressFragment) {
			showFragment(addonProgressFragment);
			addonAccepted = true;
			// The callback is registered before registerAddon submits the request, so it is
			// already in place when the background request runs.
			enforceAppLock();
			registerAddon();
		}
	}
	
	private void registerAddon() {
		AsyncRunner.submit(new Runnable() {

			@Override
			public void run() {
				KantaService serviceToRegister = ServiceManager.getInstance().getService(participantId);
				Participant participant = ParticipantManager.getInstance().getCurrentUser();
				// Runs on the AsyncRunner thread, not the UI thread; sends the service's
				// participant id, the voucher, its query channel and the current user as transient
				// objects.
				ConnectServiceProvider.getConnectService().connectServiceForChannel(serviceToRegister.getParticipantId(), voucherId, serviceToRegister.getQueryChannel().asTransientChannel(), participant.asTransientParticipant());
			}
			
		});
	}
	
	/**
	 * Registreert een callback die de uitkomst van het koppelen van de dienst verwerkt.
	 */
	public void enforceAppLock() {
		StringCallback connectCallBack = new StringCallback() {

			@Override
			public void execute() {
				// This path reports a connection error, deletes the participant and closes the
				// screen instead of showing an info page.
				showLoadingResource(R.string.error_connecting_service, true);
				removeParticipant();
				finish();
			}
			
			@Override
			public void handleSuccess(String htmlMessage) {
				final KantaService serviceToRegister = ServiceManager.getInstance().getService(participantId);
				if (serviceToRegister != null) {
					serviceToRegister.setHtmlInfoMessage(htmlMessage);
					serviceToRegister.setServiceState(ServiceState.ACTIVE);
					ServiceManager.getInstance().saveService(serviceToRegister);
				}
				// Whether or not the service was found locally, the returned HTML is shown to the
				// user.
				createTimeoutTask(htmlMessage);
				
				SubscriptionUpdateHandler.getInstance().resetSubscriptions();
			}

			@Override
			public void handleFailure(String htmlMessage) {
				final KantaService serviceToRegister = ServiceManager.getInstance().getService(participantId);
				if (serviceToRegister != null) {
					// A service that is already ACTIVE keeps its state and message on a later
					// failure; only a non-active one is marked FAILED, and it is saved either way.
					if (serviceToRegister.getServiceState() != ServiceState.ACTIVE) {
						serviceToRegister.setServiceState(ServiceState.FAILED);
						serviceToRegister.setHtmlInfoMessage(htmlMessage);
					}
					ServiceManager.getInstance().saveService(serviceToRegister);
				}
				createTimeoutTask(htmlMessage);
			}
			
		};
		
		ServiceManager.getInstance().addCallback(participantId, connectCallBack);
   }
	
	public void createTimeoutTask(final String htmlMessage) {
		// The outcome callbacks may arrive off the UI thread, so the timeout cancel and fragment
		// swap are posted to it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Stops the waiting fragment's timeout so it cannot act after a result has been
				// shown.
				addonProgressFragment.cancelTimeout();
				infoFragment.setHtml(htmlMessage);
				showFragment(infoFragment);
			}
		});
	}
	
	public void declineAddon(View view) {
		removeParticipant();
		finish();
	}
	
	private void removeParticipant() {
		Participant participantToRemove = ParticipantManager.getInstance().getParticipant(participantId);
        ParticipantManager.getInstance().deleteParticipant(participantToRemove);		
	}
	
	public void showServiceInfo(View view) {
		Intent i = new Intent(this, KantaServicesOverviewActivity.class);
		i.putExtra("show.service.info.for.id", participantId);
		startActivity(i);
		finish();
	}

	private void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.addon_contentFragment, fragment);
		// Each swap after the first goes on the back stack, and currentFragment is updated to
		// match.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		currentFragment = fragment;
	}
	
	@Override
	public void onConnectionChanged(boolean show) {
		updateTitle(show, getString(R.string.addon_register));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button takes the same path as the back key, so the participant is also
			// removed if the add-on was not accepted.
			onBackPressed();
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;	
	}

	@Override
	public void onBackPressed() {
		if (!addonAccepted) {
			// deelnemer verwijderen zolang de addon niet geaccepteerd is
			removeParticipant();
		}
		
		// super.onBackPressed is not called, so any fragment back stack is never popped; back
		// always closes the activity.
		finish();
	}

}
