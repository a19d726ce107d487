/*
 * Callback that receives a TransientParticipant and keeps the participant id it was created for;
 * the id has no setter and stays fixed after construction.
 */
package nl.cyradex.kanta.services.callbacks;

import java.util.UUID;

import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public abstract class ParticipantCallback
{
    private UUID participantId;
    
    public ParticipantCallback(UUID participantId)
    {
        this.participantId = participantId;
    }
    
    public UUID getParticipantId()
    {
        return participantId;
    }
    
    public abstract void handleParticipant(TransientParticipant participant);
}
