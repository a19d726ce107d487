/*
 * Fetches participant details from the server and caches them locally. A retrieve-user message is
 * sent through the session, and the caller waits on a future until onParticipantReceived delivers
 * the reply. Waiting futures are grouped by participant id in pendingRequests, so several
 * concurrent callers for one id share a single outgoing message and all receive the same
 * participant object. A successful retrieval is saved to the participant provider from the
 * settings, which getParticipant checks first. User and device certificates are fetched as PEM
 * text through RegistrationClient and decoded to bytes.
 */
package nl.cyradex.kanta.connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.connect.ParticipantProvider;
import nl.cyradex.kanta.connect.RunnableErrorHandler;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.model.json.RegisteredUserDescriptionBodyMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.tasks.ExceptionHandlingExecutor;
import nl.cyradex.kanta.util.AppLogger;

public class ParticipantRetriever {

    /**
     * Maps a participant id to the futures waiting for its reply; every access synchronizes on
     * this map, and an entry exists only while a request for that id is outstanding.
     */
    private HashMap<UUID, ArrayList<ParticipantFuture<TransientParticipant>>> pendingRequests;
    private KantaClient session;
    private RegistrationClient registrationClient;
    private CryptoHelper certificateDecoder;
    private KantaClientSettings connectionHolder;
    /**
     * Built around the given error handler in the constructor and handed out by
     * getParticipantRepository.
     */
    private ExceptionHandlingExecutor participantRepository;

    public ParticipantRetriever(KantaClientSettings connectionHolder, KantaClient session, RegistrationClient registrationClient, CryptoHelper certificateDecoder, RunnableErrorHandler errorHandler) {
        pendingRequests = new HashMap<>();
        this.session = session;
        this.registrationClient = registrationClient;
        this.certificateDecoder = certificateDecoder;
        this.connectionHolder = connectionHolder;
        this.participantRepository = new ExceptionHandlingExecutor(errorHandler);
    }

    /**
     * The entry is removed under the lock and its futures are completed outside it, so every
     * waiter gets the same participant instance. A reply for which nothing is waiting, for example
     * after all callers timed out, is only logged.
     */
    public void onParticipantReceived(RegisteredUserDescriptionBodyMessage message) {
        ArrayList<ParticipantFuture<TransientParticipant>> futures;
        synchronized (pendingRequests) {
            futures = pendingRequests.remove(message.getId());
        }
        if (futures != null){
            TransientParticipant participant = new TransientParticipant();
            participant.setParticipantId(message.getId());
            participant.setCertificate(certificateDecoder.pemToBytes(message.getCertificate()));
            // A retrieved participant is always marked as neither the current user nor removed.
            participant.setCurrentUser(false);
            participant.setFamilyName(message.getFamilyName());
            participant.setFirstName(message.getFirstName());
            participant.setRemoved(false);
            participant.setPhoto(message.getPhoto());
            for (ParticipantFuture<TransientParticipant> future: futures) {
                future.complete(participant);
            }
        }else {
            AppLogger.error("No future registered for received participant with id: " + message.getId() );
        }
    }

    /**
     * Checking for an entry and registering the future happen in one synchronized block, so of two
     * concurrent callers for a new id, the first sees no entry and sends the message while the
     * second joins its list.
     */
    public TransientParticipant retrieveParticipant(UUID participantId) throws KantaException {
        ParticipantFuture<TransientParticipant> future = new ParticipantFuture<>();
        boolean futuresWereSent;
        synchronized (pendingRequests) {
            futuresWereSent = pendingRequests.containsKey(participantId);
            registerFuture(future, participantId);
        }
        if (!futuresWereSent){
            AppLogger.debug("RetrieveUserMessage not yet sent for participantId: " + participantId);
            sendRetrieveUserMessage(participantId);
        }else {
            AppLogger.debug("RetrieveUserMessage already sent for participantId: " + participantId);
        }
        try {
            // Waits at most 30 seconds; the result is then stored in the provider, so later
            // getParticipant calls are answered locally.
            TransientParticipant participant = future.get(30000, TimeUnit.MILLISECONDS);
            getParticipantProvider().saveParticipant(participant);
            return participant;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Only this caller's future is removed, and the entry is dropped once its list is
            // empty, so the next call for that id sends a fresh request while other waiters stay
            // registered.
            synchronized (pendingRequests) {
                ArrayList<ParticipantFuture<TransientParticipant>> futures = pendingRequests.get(participantId);
                if (futures != null && futures.remove(future) && futures.isEmpty()) {
                    pendingRequests.remove(participantId);
                }
            }
            AppLogger.errorWithException("Error retrieving participant", e);
            throw new KantaException(e.getMessage());
        }
    }

    /**
     * Looks in the local provider first and goes to the server only when it returns null.
     */
    public TransientParticipant getParticipant(UUID participantId) throws KantaException {
        TransientParticipant participant = getParticipantProvider().getParticipant(participantId);
        return participant == null ? retrieveParticipant(participantId) : participant;
    }

    public byte[] getUserCertificate(UUID userId){
        return decodeCertificate(registrationClient.retrieveUserCertificate(userId));
    }

    public byte[] getDeviceCertificate(UUID deviceId){
        return decodeCertificate(registrationClient.retrieveDeviceCertificate(deviceId));
    }

    /**
     * An absent or empty server answer yields null, as does any failure in RegistrationClient, so
     * callers see null for every kind of failure.
     */
    private byte[] decodeCertificate(String serverCertificate) {
        byte[] certificate;
        if (serverCertificate == null || serverCertificate.isEmpty()) {
            AppLogger.error("No certificate for participant");
            certificate = null;
        } else {
            certificate = certificateDecoder.pemToBytes((serverCertificate));
        }
        return certificate;
    }

    private ParticipantProvider getParticipantProvider() {
        return connectionHolder.getParticipantRepository();
    }

    /**
     * Must run while holding the pendingRequests lock; it appends to the existing list or stores a
     * new list holding just this future.
     */
    private void registerFuture(ParticipantFuture future, UUID participantId){
        if (pendingRequests.containsKey(participantId)){
            pendingRequests.get(participantId).add(future);
        }
        else {
            ArrayList<ParticipantFuture<TransientParticipant>> futures = new ArrayList<>();
            futures.add(future);
            pendingRequests.put(participantId, new ArrayList<>(futures));
        }
    }

    private void sendRetrieveUserMessage(UUID participantId) {
        session.retrieveUserMessages(participantId);
    }

    public ExceptionHandlingExecutor getParticipantRepository() {
        return participantRepository;
    }

    // The semaphore's only permit is taken on creation, so get() blocks until complete() releases it.
    private class ParticipantFuture<T> implements Future<T>{
        /**
         * Stays null until complete is called; the timed get treats a null value as a timeout.
         */
        T value;
        Semaphore ready = new Semaphore(1);

        public ParticipantFuture(){
            try {
                ready.acquire();
            } catch (InterruptedException e) {e.printStackTrace();}
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            // Takes the permit and keeps it, so a second untimed get on the same future would
            // block.
            ready.acquire();
            return value;
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            // The result is decided by whether value was set, not by what tryAcquire returns. For
            // example, get(30000, MILLISECONDS) with no complete call waits 30 s and then throws.
            ready.tryAcquire(timeout, unit);
            if (value == null){
                throw new TimeoutException("Retrieve user timeout: " + timeout);
            }
            return value;
        }

        public void complete(T value) {
            // The value is written before the permit is released, so the thread woken by release
            // reads it.
            this.value = value;
            ready.release();
        }
    }
}
