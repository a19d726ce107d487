/*
 * Shared base for the app's screens. On create it installs and enables the PIN app lock, fixes
 * portrait orientation and sets up the custom action bar. Between onStart and onStop it listens
 * for connection changes, owns a Timer, and at stop unregisters the local broadcast receivers
 * collected in receivers. showMessage and showMessageWithTimeout put a full-screen loading
 * fragment over the content; an optional timeout task on the Timer replaces it with an error
 * notice, and hideMessage cancels that task and removes the fragment. Title, subtitle and resource
 * notices are posted to the UI thread, so background threads may call them.
 */
package nl.cyradex.kanta.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.util.LoadingFragment;
import nl.cyradex.kanta.util.TopMessageBar;
import nl.cyradex.kanta.util.UpdateDialog;

import org.joda.time.DateTime;

/**
 * Implements ConnectionListener so KantaApplication can report connectivity changes; the callback
 * itself is supplied by subclasses, as SignUpActivity does.
 */
public abstract class KantaBaseActivity extends PinCompatActivity implements KantaApplication.ConnectionListener {

	protected KantaApplication application;
	/**
	 * Local broadcast receivers registered by subclasses; onStop unregisters each entry from
	 * LocalBroadcastManager.
	 */
	protected List<BroadcastReceiver> receivers;
	/**
	 * Created on first use by getLoadingIndicator and reused for every top-bar notice.
	 */
	private TopMessageBar loadingIndicator;
	/**
	 * The fragment most recently added by showMessageWithTimeout; it is the one hideMessage
	 * removes.
	 */
	private LoadingFragment loadingFragment;

	/**
	 * Non-null only from onStart to onStop; timeout tasks are scheduled on it.
	 */
	private Timer timer;
	/**
	 * The pending timeout, kept so hideMessage can cancel it before it fires.
	 */
	private TimerTask timeoutTask;
    private String logTag = "KANTA " + this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Runs right after super.onCreate so the lock listener is registered before this activity
        // reaches its first resume.
        enforceAppLock();
		application = (KantaApplication) getApplication();
		receivers = new ArrayList<BroadcastReceiver>();

        //Set portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!"".equals("develop")) {
        }

        // The Up arrow is shown only when a parent activity is declared. DISPLAY_SHOW_CUSTOM is
        // set in both cases because the kantabar layout below holds the title and subtitle views
        // that updateTitle and updateSubtitle look up.
        if (this.getSupportParentActivityIntent() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        } else {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        getSupportActionBar().setCustomView(R.layout.kantabar);

	}

    /**
     * Installs this app's PinLockManager as the library lock once per process, then enables it on
     * every create. Enabling registers it as listener on the PIN activity base classes, which is
     * what triggers its resume check.
     */
    private void enforceAppLock() {
        if (LockManager.getInstance().getAppLock() == null) {
            LockManager.getInstance().setAppLock(PinLockManager.getInstance(this, KantaPinActivity.class));
        }

        LockManager.getInstance().getAppLock().enable();
    }

	@Override
	protected void onStart() {
		super.onStart();
		UpdateDialog.showOnActivity(this);
		// Paired with removeConnectionListener in onStop, so only started activities receive
		// connection changes.
		KantaApplication.addConnectionListener(this);

		// A new Timer on each start is needed because onStop cancels the old one, and a cancelled
		// java.util.Timer cannot schedule tasks again.
		timer = new Timer();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Show 'no connection' indicator when 1. no connection and 2. sign in page is not visible
        if ( !application.isConnected() && !(this instanceof SignUpActivity )) {
            // With connected false, updateTitle ignores its text and always shows the waiting
            // string, so the second argument here has no effect.
            updateTitle(application.isConnected(), getResources().getString(R.string.alert_waiting_on_connection));
        }
    }

	@Override
	protected void onPause() {
		super.onPause();

		// Clears callbacks held by ServiceRequestManager each time the activity leaves the
		// foreground.
		ServiceRequestManager.getInstance().clearCallbacks();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancelling also discards any timeout task still pending from showMessageWithTimeout.
		timer.cancel();
		timer = null;
		KantaApplication.removeConnectionListener(this);

		for (BroadcastReceiver r : receivers) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(r);
		}
	}
	/**
	 * No timeout is set, so the loading fragment stays until hideMessage is called.
	 */
	public void showMessage(String message) {
        showMessageWithTimeout(message, null, null);
    }

    /**
     * Builds the task on the calling thread, then on the main thread schedules it and adds a
     * LoadingFragment over android.R.id.content. seconds is unboxed whenever timeoutMessage is
     * non-null, so the two must be given together. For example, seconds 30 fires the task 30 s
     * later; it hides the fragment and shows timeoutMessage as an error notice.
     */
    public void showMessageWithTimeout(final String message, @Nullable final String timeoutMessage, @Nullable final Integer seconds) {
        final TimerTask task = createTimeoutTask(timeoutMessage);

        AsyncRunner.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (timeoutMessage != null) {
                    timer.schedule(task, new DateTime().plusSeconds(seconds).toDate());
                    // Stored so that a hideMessage call arriving before the deadline can cancel
                    // it.
                    timeoutTask = task;
                }
                LoadingFragment loadingFragment = LoadingFragment.newInstance(message);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, loadingFragment);
                transaction.show(loadingFragment);
                transaction.commit();
                KantaBaseActivity.this.loadingFragment = loadingFragment;
            }
        });
    }

	/**
	 * The task runs on the Timer thread, so it posts to the main thread before touching fragments
	 * or views.
	 */
	private TimerTask createTimeoutTask(final String message) {
		return new TimerTask() {
			@Override
			public void run() {
				AsyncRunner.runOnMain(new Runnable() {
					@Override
					public void run() {
						hideMessage();
						showLoadingMessage(message, true);
					}
				});
			}
		};
	}

	/**
	 * On the main thread it first cancels any pending timeout, so the error notice cannot appear
	 * after the message is gone, then removes the current loadingFragment.
	 */
	public void hideMessage() {
		AsyncRunner.runOnMain(new Runnable() {
			@Override
			public void run() {
				if (timeoutTask != null) {
					timeoutTask.cancel();
					timeoutTask = null;
				}
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.remove(loadingFragment);
				transaction.commit();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(@IdRes int id) {
		return (T) findViewById(id);
	}

	/**
	 * When connected is false the given text is replaced by the waiting-on-connection string. For
	 * example, updateTitle(false, appName) shows that alert, not appName. The parameters are
	 * copied into finals so the posted Runnable can capture them.
	 */
	public void updateTitle(boolean connected, CharSequence string) {
		synchronized (this) {
			final boolean connected_ = connected;
			final CharSequence string_ = string;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final ActionBar actionBar = getSupportActionBar();

					// getSupportActionBar returns null when the theme has no action bar; only a
					// log line is written then.
					if (actionBar != null) {
						TextView title = ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title));
						title.setText((connected_) ? string_ : getResources().getString(R.string.alert_waiting_on_connection));
						Log.d(logTag, "Title: " + title.getText().toString());
					} else {
						Log.d(logTag, "No actionbar is found using getSupportActionBar();");
					}
				}
			});

		}
	}

	/**
	 * string must not be null, since its length is read. Empty text sets the subtitle view to GONE
	 * and non-empty text makes it VISIBLE. setSelected(true) lets the view scroll when the layout
	 * gives it marquee ellipsizing.
	 */
	public void updateSubtitle(CharSequence string) {
		synchronized (this) {
			final CharSequence string_ = string;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final ActionBar actionBar = getSupportActionBar();

					if (actionBar != null) {
						TextView title = ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_subtitle));
						title.setText(string_);
						title.setSelected(true);
						if(string_.length() > 0){
							title.setVisibility(View.VISIBLE);
						} else {
							title.setVisibility(View.GONE);
						}
						Log.d(logTag, "Subtitle: " + title.getText().toString());
					} else {
						Log.d(logTag, "No actionbar is found using getSupportActionBar();");
					}
				}
			});

		}
	}

	public TopMessageBar getLoadingIndicator() {
		if (loadingIndicator == null) {
			loadingIndicator = new TopMessageBar(this);
		}

		return loadingIndicator;
	}

	/**
	 * Picks the error colour or the app's main colour, then shows the text with duration 3. Unlike
	 * showLoadingResource this does not post to the UI thread, so it must be called on it, as the
	 * timeout task does.
	 */
	public void showLoadingMessage(String message, boolean error) {
        getLoadingIndicator().setBackgroundColor((error) ? 0xFFFF0000 : getResources().getColor(R.color.main_color_kanta));
		getLoadingIndicator().showWithDuration(message, 3);
	}

	private void showLoadingText(String text, int duration) {
		getLoadingIndicator().showWithDuration(text, duration);
	}

	/**
	 * Resolves the string and shows it with the default duration 3; it is posted via
	 * runOnUiThread, so any thread may call it.
	 */
	public void showLoadingResource(@StringRes final int id, final boolean error) {
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				String text = getString(id);
                getLoadingIndicator().setBackgroundColor((error) ? 0xFFFF0000 : getResources().getColor(R.color.main_color_kanta));
				showLoadingText(text, 3);
			}
		});
	}

	/**
	 * Same as the two-argument overload, but with a caller-chosen duration.
	 */
	public void showLoadingResource(@StringRes final int id, final int duration, final boolean error) {
		runOnUiThread(new Runnable(){
			@Override
			public void run(){

				String text = getString(id);
                getLoadingIndicator().setBackgroundColor((error) ? 0xFFFF0000 : getResources().getColor(R.color.main_color_kanta));
				showLoadingText(text, duration);
			}
		});

	}

	/**
	 * The Up arrow (android.R.id.home) behaves like Back; other items return false, leaving them
	 * to subclasses or fragments.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				handled = true;
				break;
		}

        return handled;
    }
	
	/**
	 * Returns true only when a fragment with this tag was found and its removal committed. Commit
	 * is asynchronous, so the fragment may still be attached when this returns.
	 */
	public boolean removeFragmentByTag(String tag) {
		
		boolean removed = false;
		
		Fragment fragment = getFragmentManager().findFragmentByTag(tag);
		
		if (fragment!=null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
			
			removed = true;
		}			
		
		return removed;		
	}

    public KantaApplication getKantaApplication(){
        return this.application;
    }
}
