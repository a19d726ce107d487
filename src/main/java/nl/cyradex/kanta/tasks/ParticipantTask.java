/*
 * Runnable that, when run, makes the given participant the client's current participant. The
 * participant is captured at construction.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class ParticipantTask implements Runnable {

    private KantaClient service;
    private TransientParticipant participant;

    public ParticipantTask(TransientParticipant transientParticipant, KantaClient kantaService) {
        this.service = kantaService;
        this.participant = transientParticipant;
    }

    @Override
    public void run() {
        service.setCurrentParticipant(participant);
    }
}
