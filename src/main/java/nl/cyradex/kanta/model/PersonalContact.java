package nl.cyradex.kanta.model;

import com.j256.ormlite.table.DatabaseTable;

import nl.cyradex.kanta.database.BroadcastingDao;

@DatabaseTable(daoClass = BroadcastingDao.class)
public class PersonalContact extends Participant
{

	/**
	 * Builds a participant from an existing one and its images through the Participant
	 * constructor, with the type fixed to NORMAL.
	 */
	public PersonalContact(Participant participant, ParticipantImages participantImages){
		super (ParticipantType.NORMAL, participant, participantImages);
	}

}
