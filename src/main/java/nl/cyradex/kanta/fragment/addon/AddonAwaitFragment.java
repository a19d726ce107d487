/*
 * Shows a waiting screen with its back button hidden and starts a timeout when the view is built.
 * If the timeout fires, the activity shows a timeout message and the button reappears with retry
 * text. The fragment owns one Timer, created in onCreate and cancelled in onDestroy, so
 * startTimeout works only between the two. cancelTimeout needs a prior startTimeout because it
 * uses the stored task.
 */
package nl.cyradex.kanta.fragment.addon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.util.DateUtils;

/**
 * Fragment used to show a waiting screen whilst a connection is made
 * 
 */
public class AddonAwaitFragment extends BaseKantaFragment {

	private static final int TIMEOUT_MS = 20000;

	private static final String PARTICIPANT_ID_KEY = "participant.id.key";

	private Timer timer;
	private TimerTask timeoutTask;
	private Button backButton;

	public static final AddonAwaitFragment newInstance(UUID participantId) {
		AddonAwaitFragment fragment = new AddonAwaitFragment();
		Bundle arguments = new Bundle(1);
		arguments.putSerializable(PARTICIPANT_ID_KEY, participantId);

		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timer = new Timer();
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_addon_await, container, false);

		backButton = findViewIn(R.id.button_addon_await_back, rootView);
		backButton.setVisibility(View.GONE);

		startTimeout();

		return rootView;
	}

	public void startTimeout() {
		// Cancelling the old task first leaves at most one timeout pending when the view is built
		// again.
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		timeoutTask = new TimerTask() {

			@Override
			public void run() {
				Log.d("KANTA-CONNECT", "Timeout - while looking for server");
				// The task runs on the Timer thread, possibly after the fragment has been
				// detached, so a missing activity skips the update.
				if (getKantaActivity() != null) {
					getKantaActivity().showLoadingResource(R.string.contact_timeout_for_server, true);
					setBackButton(getString(R.string.retry_addon), true);
				}
			}
		};
		timer.schedule(timeoutTask, DateUtils.dateAfterMillis(TIMEOUT_MS));
	}

	public void cancelTimeout() {
		timeoutTask.cancel();
		timer.purge();
	}

	/**
	 * Called from the Timer thread, so the button change is posted to the UI thread.
	 */
	private void setBackButton(final String text, final boolean visible) {
		synchronized (this) {

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backButton.setText(text);
					if (visible) {
						backButton.setVisibility(View.VISIBLE);
					} else {
						backButton.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
