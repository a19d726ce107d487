/*
 * Keeps the app's PIN-lock state. PinSettings is stored as a single database row and always read
 * as the first result of queryForAll. The passcode itself is checked through Lollipin's
 * LockManager. The last-session date is only written when a passcode exists and the stored
 * settings are enabled. The lock flag and the current activity live only in memory.
 */
package nl.cyradex.kanta.manager;

import android.app.Activity;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;

import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.PinSettings;

/**
 * Singleton: manager for PinSettings
 */
public class PinLockManager
{
	private static PinLockManager instance;
	private String tag = "KANTA " + getClass().getSimpleName();
	private Dao<PinSettings, String> pinSettingsDao = DatabaseHelper.getInstance().getPinSettingsDao();
	/**
	 * In-memory only, so it is not persisted and starts false.
	 */
	private boolean lockActive;
	private Activity activity;

	private PinLockManager()
	{

	}

	public static PinLockManager getInstance()
	{
		if (instance == null)
		{
			instance = new PinLockManager();
		}
		return instance;
	}

	public void updateLastSessionNow()
	{
		setLastSession(new Date());
	}

	/**
	 * Does nothing unless Lollipin reports a passcode and the stored settings are enabled.
	 */
	public void setLastSession(Date date)
	{
		if (isPasscodeSet() && isPinEnabled())
		{
			try
			{
				// Writes to the first PinSettings row, the same row getPinSettings reads.
				PinSettings pinSettings = pinSettingsDao.queryForAll().get(0);
				pinSettings.setLastSession(date);
				pinSettingsDao.update(pinSettings);
			}
			catch (SQLException e)
			{
				ErrorLogger.logError(tag, "Error while setting last session date" + e.toString(), e);
			}
		}
	}

	public boolean isPinEnabled()
	{
		// Calls getPinSettings twice, so it runs two queries; it is false when no settings row
		// exists.
		return (getPinSettings() == null ? false : getPinSettings().isEnabled());
	}

	public PinSettings getPinSettings()
	{
		PinSettings pinSettings = null;
		try
		{
			// Returns null when the table is empty, and otherwise the first row.
			pinSettings = pinSettingsDao.queryForAll().size() == 0 ? null : pinSettingsDao.queryForAll().get(0);
		}
		catch (SQLException e)
		{
			ErrorLogger.logError(tag, "Error while fetching pinsettings", e);
		}

		return pinSettings;
	}

	/**
	 * Does nothing when no settings row exists.
	 */
	public void setAskPinDelay(int askPinDelay)
	{
		PinSettings pinSettings = getPinSettings();
		if (pinSettings != null)
		{
			pinSettings.setAskPinDelay(askPinDelay);
			try
			{
				pinSettingsDao.update(pinSettings);
			}
			catch (SQLException e)
			{
				ErrorLogger.logError(tag, "Error while updating pin settings", e);
			}
		}
	}

	public void deletePinSettings()
	{
		try
		{
			pinSettingsDao.delete(getPinSettings());
		} catch (SQLException e)
		{
			ErrorLogger.logError(tag, "Error while removing PinSettings " + e.toString(), e);
		}
	}

	public void setLockActive(boolean lockActive)
	{
		this.lockActive = lockActive;
	}

	/**
	 * Defaults to 0 when no settings row exists.
	 */
	public int getAskPinDelay()
	{
		return (getPinSettings() == null ? 0 : getPinSettings().getAskPinDelay());
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Sets the last session to time 0, the epoch; it is only stored under the same guard as
	 * setLastSession.
	 */
	public void resetLastSession()
	{
		Date lastSession = new Date();
		lastSession.setTime(0);
		setLastSession(lastSession);
	}

	/**
	 * False when Lollipin has no app lock configured.
	 */
	private boolean isPasscodeSet()
	{
		return (LockManager.getInstance().getAppLock() != null ? LockManager.getInstance().getAppLock().isPasscodeSet() : false);
	}

	public boolean isLockActive()
	{
		return lockActive;
	}
}
