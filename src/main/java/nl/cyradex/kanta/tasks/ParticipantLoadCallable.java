/*
 * Callable that loads one participant by user id from the KantaClient. call() delegates to
 * loadParticipant(), so the same lookup can also run synchronously, and any exception reaches the
 * caller or the Future.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class ParticipantLoadCallable implements Callable<TransientParticipant> {

    private KantaClient service;
    private UUID userId;

    public ParticipantLoadCallable(UUID userId, KantaClient service) {
        this.service = service;
        this.userId = userId;
    }

    @Override
    public TransientParticipant call() throws Exception {
        return loadParticipant();
    }

    public TransientParticipant loadParticipant() throws Exception {
        return service.getParticipant(userId);
    }

}
