/*
 * Persists one link between a participant and a channel as an ORMLite row handled by
 * BroadcastingDao. Both ends are required and are loaded together with the row. Sorting links
 * sorts by their participants, and a participant with no loaded names is refreshed through
 * ParticipantManager before it is compared.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.cyradex.kanta.database.BroadcastingDao;
import nl.cyradex.kanta.manager.ParticipantManager;

@DatabaseTable(daoClass = BroadcastingDao.class)
public class ParticipantChannel extends KantaEntity implements Comparable
{
	public static final String		PARTICIPANT_CHANNEL_INTENT_KEY	= "participant.channel.intent.key";
	public static final String		PARTICIPANT_LEFT_CHANNEL_ACTION	= "participant.left.channel.action";
	public static final String		PARTICIPANT_CURRENT_LEFT_CHANNEL_ACTION	= "participant.current.left.channel.action";

	/**
	 * Loading a link also loads its participant, but only one level deep, so that participant's
	 * own foreign fields are not followed further.
	 */
	@DatabaseField(foreign = true, canBeNull = false, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private Participant				participant;
	@DatabaseField(foreign = true, canBeNull = false, foreignAutoRefresh = true)
	private Channel					channel;
	@DatabaseField(generatedId = true)
	private long					id;

	/**
	 * for database
	 */
	public ParticipantChannel()
	{
		super();
	}

	public ParticipantChannel(Participant participant, Channel channel)
	{
		this.participant = participant;
		this.channel = channel;
	}

	public Participant getParticipant()
	{
		return participant;
	}

	public Channel getChannel()
	{
		return channel;
	}

	public void setParticipant(Participant participant)
	{
		this.participant = participant;
	}

	public void setChannel(Channel channel)
	{
		this.channel = channel;
	}

	@Override
	public int compareTo(Object channelParticipant)
	{
		int compareTo = 0;
		if (channelParticipant instanceof ParticipantChannel) {
			Participant participant = ((ParticipantChannel) channelParticipant).getParticipant();
			if (participant.getFirstName() == null && participant.getFamilyName() == null) {
				ParticipantManager.getInstance().refreshParticipant(participant);
			}
			if (getParticipant().getFirstName() == null && getParticipant().getFamilyName() == null) {
				ParticipantManager.getInstance().refreshParticipant(this.participant);
			}
			compareTo = getParticipant().compareTo(((ParticipantChannel) channelParticipant).getParticipant());
		}
		return compareTo;
	}

	public long getId()
	{
		return id;
	}

	@Override
	public String getEntityId()
	{
		// Gives the generated id as a decimal string, for example 42 becomes "42". It is "0" until
		// the row is inserted, because the long field starts at zero.
		return Long.toString(this.id);
	}

	public void setId(long id)
	{
		this.id = id;
	}

}
