package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One block event for a participant (table userblock, integer _id made on insert), as the server described it. The
 * participant refers to its latest event through its userBlock column.
 */
@DatabaseTable
public class UserBlock implements Serializable
{
	public static final String	idColumnName		= "_id";

	@DatabaseField(columnName = idColumnName, generatedId = true)
	private long				id;

	@DatabaseField
	private boolean				isBlocked;

	@DatabaseField(foreign = true)
	private Participant			participant;

	@DatabaseField
	private Date				blockDate;

	public boolean isBlocked()
	{
		return isBlocked;
	}

	public void setIsBlocked(boolean isBlocked)
	{
		this.isBlocked = isBlocked;
	}

	public void setParticipant(Participant participant)
	{
		this.participant = participant;
	}

	public Date getBlockDate()
	{
		return blockDate;
	}

	public void setBlockDate(Date blockDate)
	{
		this.blockDate = blockDate;
	}
}
