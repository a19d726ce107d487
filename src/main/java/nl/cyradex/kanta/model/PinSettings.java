/*
 * Holds the PIN lock settings as a row stored through BroadcastingDao: the PIN string, whether it
 * is enabled, the delay before the PIN is asked, and the date of the last session. The public
 * constants name each column, so queries can refer to them.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import nl.cyradex.kanta.database.BroadcastingDao;

@DatabaseTable(daoClass = BroadcastingDao.class)
public class PinSettings extends KantaEntity
{

	public final static String	isEnabledColumnName			= "isEnabled";
	public final static String	pincodeColumnName			= "pincode";
	public final static String	askPinDelayColumnName		= "pinDelay";
	public final static String	idColumnName				= "id";
	public final static String	lastSessionDateColumnName	= "lastSession";

	/**
	 * The id is generated on insert and stays 0 before that. getEntityId returns it as text, for
	 * example 7 becomes "7".
	 */
	@DatabaseField(columnName = idColumnName, generatedId = true)
	private int					id;

	/**
	 * This is null until setLastSession is called, because there is no default.
	 */
	@DatabaseField(columnName = lastSessionDateColumnName)
	private Date				lastSession;

	@DatabaseField(columnName = pincodeColumnName)
	private String				pincode;

	/**
	 * Its setter is setIsEnabled and its getter is isEnabled, so accessors are found by those
	 * names and not by setEnabled.
	 */
	@DatabaseField(columnName = isEnabledColumnName)
	private boolean				isEnabled;

	@DatabaseField(columnName = askPinDelayColumnName)
	private int					askPinDelay;

	public Date getLastSession()
	{
		return lastSession;
	}
	
	public void setLastSession(Date lastUse)
	{
		this.lastSession = lastUse;
	}

	public String getPincode()
	{
		return pincode;
	}

	public void setPincode(String pincode)
	{
		this.pincode = pincode;
	}

	public boolean isEnabled()
	{
		return isEnabled;
	}

	public void setIsEnabled(boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}

	public int getAskPinDelay()
	{
		return askPinDelay;
	}

	public void setAskPinDelay(int askPinDelay)
	{
		this.askPinDelay = askPinDelay;
	}

	@Override
	public String getEntityId()
	{
		return String.valueOf(id);
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}
}
