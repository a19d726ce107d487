/*
 * Adapts the PIN library's AppLock to this app. Settings are read through the manager-package
 * PinLockManager and written with an ORMLite DAO, and most configuration hooks return fixed values
 * (timeout 0, no forgot option, fingerprint reported enabled). enable registers this object as
 * listener on the library's PIN activity base classes. On each onActivityResumed it starts the
 * lock activity when a lock was requested or shouldLockSceen finds the delay since the last
 * session exceeded. The instance is created by the first getInstance call.
 */
package nl.cyradex.kanta.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.PinFragmentActivity;
import com.github.orangegangsters.lollipin.lib.interfaces.LifeCycleInterface;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.PinSettings;

/**
 * T is the lock screen activity launched from onActivityResumed.
 */
public class PinLockManager<T extends AppLockActivity>extends AppLock implements LifeCycleInterface
{
	/**
	 * Writes settings in setPasscode and reads the first stored row directly in shouldLockSceen;
	 * other reads go through the manager.
	 */
	private Dao<PinSettings, String> pinDao;
	private Class<T> lockActivityClass;
    /**
     * Single process-wide instance; the activity class passed on the first getInstance call is
     * kept for its whole lifetime.
     */
    private static PinLockManager instance;
    private String logTag = "KANTA " + this.getClass().getSimpleName();


	private PinLockManager(Class<T> activityClass) {
        this.lockActivityClass = activityClass;
		this.pinDao = DatabaseHelper.getInstance().getPinSettingsDao();
	}

     /**
      * Creates the instance lazily while holding the LockManager.class monitor; once it exists,
      * later calls return it and their activityClass is ignored.
      */
     public static PinLockManager getInstance(Context mContext, Class<? extends AppLockActivity> activityClass)
	{
		synchronized (LockManager.class)
		{
			if (instance == null)
			{
				instance = new PinLockManager(activityClass);
			}
		}
		return instance;
	}

	@Override
	public long getTimeout() {
		return 0;
	}

	@Override
	public void setTimeout(long timeout) {

	}

	@Override
	public int getLogoId() {
		return 0;
	}

	@Override
	public void setLogoId(int id) {

	}

	@Override
	public boolean shouldShowForgot() {
		return false;
	}

	@Override
	public void setShouldShowForgot(boolean showForgot) {

	}

	@Override
	public boolean pinChallengeCancelled() {
		return false;
	}

	@Override
	public void setPinChallengeCancelled(boolean pinChallengeCancelled) {

	}

	@Override
	public boolean onlyBackgroundTimeout() {
		return false;
	}

	@Override
	public void setOnlyBackgroundTimeout(boolean should) {

	}

	@Override
	public void enable() {

        PinCompatActivity.setListener(this);
        PinFragmentActivity.setListener(this);
	}

	@Override
	public void disable() {

        PinCompatActivity.clearListeners();
        PinFragmentActivity.clearListeners();
	}

	@Override
	public void disableAndRemoveConfiguration() {
		//Not supported
	}

	@Override
	public long getLastActiveMillis() {
		return 0;
	}

	@Override
	public void setLastActiveMillis() {

	}

	/**
	 * Reuses the stored settings or creates new ones, sets the PIN, enables the lock and persists
	 * with createOrUpdate. It returns false only after logging a SQLException.
	 */
	@Override
	public boolean setPasscode(String passcode) {
		try {
			PinSettings pinSettings = nl.cyradex.kanta.manager.PinLockManager.getInstance().getPinSettings();
			if(pinSettings == null) {
				pinSettings = new PinSettings();
				// A delay of 0 makes shouldLockSceen lock as soon as any milliseconds have passed
				// since lastSession.
				pinSettings.setAskPinDelay(0);
				pinSettings.setLastSession(new Date());
			}

			pinSettings.setPincode(passcode);
			pinSettings.setIsEnabled(true);
            this.enable();

			pinDao.createOrUpdate(pinSettings);
		} catch (SQLException ex) {
			ErrorLogger.logError(logTag, "Error while fetching pinsettings" + ex.toString(), ex);
			return false;
		}
		return true;
	}

	@Override
	public boolean isFingerprintAuthEnabled() {

		return true;
	}

	@Override
	public void setFingerprintAuthEnabled(boolean fingerprintAuthEnabled) {
		//Not supported
	}

	@Override
	public boolean checkPasscode(String passcode) {
		if (isPasscodeSet()) {
			return nl.cyradex.kanta.manager.PinLockManager.getInstance().getPinSettings().getPincode().equals(passcode);
		}
		return false;
	}

	@Override
	public boolean isPasscodeSet() {
		// Both the settings row and its pincode must exist for a PIN to count as set.
		return nl.cyradex.kanta.manager.PinLockManager.getInstance().getPinSettings() != null && nl.cyradex.kanta.manager.PinLockManager.getInstance().getPinSettings().getPincode() != null;
	}

	@Override
	public boolean isIgnoredActivity(Activity currentActivity) {

        return false;
	}

	@Override
	public boolean shouldLockSceen(Activity currentActivity) {
		if (!isPasscodeSet() || !nl.cyradex.kanta.manager.PinLockManager.getInstance().isPinEnabled() || KantaApplication.isPinLockSuspended()) {
			return false;
		}
		try {
			List<PinSettings> l = pinDao.queryForAll();
			PinSettings pinSettings = l.get(0);
			long now = new Date().getTime();
			long timeFromSession = now - pinSettings.getLastSession().getTime();
			int pinForcedAfter = pinSettings.getAskPinDelay();
			//Lock when the clock went back before the last session or the delay has passed
			return now < pinSettings.getLastSession().getTime() || timeFromSession > pinForcedAfter;
		} catch (SQLException e) {
			ErrorLogger.logError(logTag, "Error while fetching pinsettings", e);
		}
		return false;
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}


	@Override
	public void onActivityResumed(Activity activity) {

		// The lock flag is reset before launching, so an explicit request causes one lock only;
		// the resumed activity is handed to the manager first.
		if (nl.cyradex.kanta.manager.PinLockManager.getInstance().isLockActive() || shouldLockSceen(activity)) { //Check whether we've requested it or if enough time has passed
			nl.cyradex.kanta.manager.PinLockManager.getInstance().setActivity(activity);
            nl.cyradex.kanta.manager.PinLockManager.getInstance().setLockActive(false);
            Log.d(logTag, "Locking activity");
			Intent i = new Intent(activity.getApplicationContext(),lockActivityClass);
			i.putExtra("type", 4);
			// This boolean extra tells the lock screen whether the locked activity is
			// PincodeSettingsActivity.
			i.putExtra("pinsettings_key", activity instanceof PincodeSettingsActivity);
			// FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
			// Application context, not from an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplication().startActivity(i);
		}
	}
}
