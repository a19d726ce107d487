/*
 * Stores one flag attached to a participant, as a row handled by BroadcastingDao: a ServiceFlag,
 * its ServiceFlagType and an optional name. The id field has no columnName, so its column takes
 * the field name "id", which matches idColumnName. The other constants match their annotated
 * columns.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.cyradex.kanta.database.BroadcastingDao;
import nl.cyradex.kanta.enums.ServiceFlag;
import nl.cyradex.kanta.enums.ServiceFlagType;

@DatabaseTable(daoClass = BroadcastingDao.class)
public class ServiceParticipantFlag
{

	public static final String	idColumnName				= "id";
	public static final String	participantColumnName		= "participant";
	public static final String	serviceFlagColumnName		= "serviceFlag";
	public static final String	flagTypeColumnName			= "flagType";

	public static final String	nameColumnName				= "name";

	@DatabaseField(generatedId = true)
	private long				id;
	/**
	 * The participant may be null here, because canBeNull is left at its default. When the
	 * participant is present it is loaded one level deep together with the flag.
	 */
	@DatabaseField(columnName = participantColumnName, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private Participant			participant;
	/**
	 * ENUM_STRING stores the constant's name, so reordering the ServiceFlag constants does not
	 * change the meaning of stored rows, but renaming a constant does.
	 */
	@DatabaseField(columnName = serviceFlagColumnName, dataType = DataType.ENUM_STRING)
	private ServiceFlag			serviceFlag;
	/**
	 * The index speeds up queries that filter flags by type.
	 */
	@DatabaseField(columnName = flagTypeColumnName, index = true)
	private ServiceFlagType		serviceFlagType;

	@DatabaseField(columnName = nameColumnName)
	private String				name;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public Participant getParticipant()
	{
		return participant;
	}

	public void setParticipant(Participant participant)
	{
		this.participant = participant;
	}

	public ServiceFlag getServiceFlag()
	{
		return serviceFlag;
	}

	public void setServiceFlag(ServiceFlag serviceFlag)
	{
		this.serviceFlag = serviceFlag;
	}

	public ServiceFlagType getServiceFlagType()
	{
		return serviceFlagType;
	}

	public void setServiceFlagType(ServiceFlagType flagType)
	{
		this.serviceFlagType = flagType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
