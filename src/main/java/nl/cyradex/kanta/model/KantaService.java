/*
 * Represents a service as a Participant stored through BroadcastingDao, created by wrapping an
 * existing participant with the SERVICE type.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.table.DatabaseTable;

import nl.cyradex.kanta.database.BroadcastingDao;

@DatabaseTable(daoClass = BroadcastingDao.class)
public class KantaService extends Participant
{
    public KantaService(Participant participant)
    {
        super(ParticipantType.SERVICE, participant, null);
    }
}
