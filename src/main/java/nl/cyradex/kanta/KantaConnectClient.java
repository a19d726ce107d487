package nl.cyradex.kanta;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.cyradex.kanta.connection.RegistrationClient;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.RegisterParameters;
import nl.cyradex.kanta.model.json.ChannelContextContents;
import nl.cyradex.kanta.model.json.RegisterNotificationBody;
import nl.cyradex.kanta.model.json.channel.message.ChannelMessageBody;
import nl.cyradex.kanta.model.json.channel.message.UpdateUserInfoMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;
import nl.cyradex.kanta.tasks.ChannelContextSyncTask;
import nl.cyradex.kanta.tasks.ChannelCreateCallable;
import nl.cyradex.kanta.tasks.ChannelDateTask;
import nl.cyradex.kanta.tasks.ChannelFlagTask;
import nl.cyradex.kanta.tasks.ChannelIdTask;
import nl.cyradex.kanta.tasks.ChannelJoinTask;
import nl.cyradex.kanta.tasks.ChannelMessageBodyTask;
import nl.cyradex.kanta.tasks.ChannelMessageSendTask;
import nl.cyradex.kanta.tasks.ChannelSubscribeTask;
import nl.cyradex.kanta.tasks.ChannelTask;
import nl.cyradex.kanta.tasks.ConnectServiceMessage;
import nl.cyradex.kanta.tasks.DateSyncTask;
import nl.cyradex.kanta.tasks.DeviceConnectTask;
import nl.cyradex.kanta.tasks.FetchParticipantTask;
import nl.cyradex.kanta.tasks.KeyOperation;
import nl.cyradex.kanta.tasks.KeysGenerateCallable;
import nl.cyradex.kanta.tasks.ParticipantCheckTask;
import nl.cyradex.kanta.tasks.ParticipantLoadCallable;
import nl.cyradex.kanta.tasks.ParticipantTask;
import nl.cyradex.kanta.tasks.RegisterNotificationTask;
import nl.cyradex.kanta.tasks.RegisterUserTask;
import nl.cyradex.kanta.tasks.RemoveParticipantTask;
import nl.cyradex.kanta.tasks.ExceptionHandlingExecutor;
import nl.cyradex.kanta.tasks.SyncFlagTask;
import nl.cyradex.kanta.tasks.SyncTask;
import nl.cyradex.kanta.tasks.UpdateUserInfoTask;
import nl.cyradex.kanta.tasks.UserFlagTask;
import nl.cyradex.kanta.tasks.BlobLoadTask;
import nl.cyradex.kanta.util.AppLogger;

/**
 * KantaConnectClient to handle clients. This class is to be used directly on a UI thread
 * with small blocking operations for generating keys and user registration.
 * All other operations are fire and forget operations.
 */
public class KantaConnectClient {

    /**
     * Default timeout for blocking tasks
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;
    /**
     * Crypto helpers
     */
    private CryptoHelper cryptoHelper;
    /**
     * Service endpoints
     */
    private RegistrationClient serviceHandle;
    /**
     * Flag indicating whether the manager is connected to the server
     * No user specific information
     */
    private boolean connected;

    /**
     * Map of unfinished tasks
     */
    private Map<KeyOperation, Future<?>> pendingTasks;
    /**
     * Concurrent map of Sessions to Uuid
     */
    private ConcurrentHashMap<UUID, KantaClient> sessions = new ConcurrentHashMap<>();
    /**
     * The client executor
     */
    private ExceptionHandlingExecutor executor;

    /**
     * Kept so ensureExecutorAlive can build a replacement executor with the same key store.
     */
    private KantaConfig config;

    /**
     * Ctor for client manager
     *
     * @param config KantaConnect manager config
     */
    public KantaConnectClient(KantaConfig config) {
        this.cryptoHelper = new CryptoHelper(config.getPlatformCode());
        this.executor = new ExceptionHandlingExecutor(config.getKeyStore());
        // Tasks are submitted and awaited on other threads, so the maps here are concurrent.
        this.pendingTasks = new ConcurrentHashMap<>(10);
        this.config = config;
        this.serviceHandle = new RegistrationClient(config.getEndpointUrl());
    }

    /**
     * Create new session
     *
     * @param kantaClientSettings the settings for the client
     * @return the new KantaClient
     */
    private KantaClient createSession(KantaClientSettings kantaClientSettings) {

        // A session captures the executor it is built with, so a shut-down executor must be
        // replaced before the session is constructed. Sessions built earlier keep their old
        // executor.
        ensureExecutorAlive();

        // The new session is not put into sessions here. Only replaceSession registers it under a
        // user id, so the per-user methods below can find it.
        return new KantaClient(kantaClientSettings, config, executor);
    }

    /**
     * Replace an existing session by a new one
     *
     * @param userId
     * @param kantaClientSettings
     * @return: new session
     */
    private KantaClient replaceSession(UUID userId, KantaClientSettings kantaClientSettings) {
        // Only a session that reports itself connected is stopped first. A stopped or disconnected
        // entry is simply overwritten by the put below.
        if (this.isUserLoggedIn(userId)) {
            // disconnect stops the old session but leaves it in the map; the put below replaces
            // the entry.
            this.disconnect(userId);
        }

        KantaClient session = createSession(kantaClientSettings);
        sessions.put(userId, session);
        return session;
    }

    /**
     * Generate keys. This is a blocking operation (up to 30s)
     *
     * @return the transient participant keys
     * @throws KantaException
     */
    public TransientParticipantKeys generateKeys() throws KantaException {
        // A timeout or task failure surfaces as KantaException. The future is not cancelled, so
        // generation may keep running on the executor after the caller has given up.
        KantaConnectKeys keys = executeWithDefaultTimeout(
                new KeysGenerateCallable(cryptoHelper),
                "Error while generating keys", 30);// longer timeout for generating keys

        // The callable may complete normally yet yield null; this is turned into an exception
        // rather than a null return.
        if (keys == null) {
            throw new KantaException("KantaConnectKeys null after key generation");
        }
        return keys.asTransientParticipantKeys();
    }

    /**
     * Register device with server
     *
     * @param pin                   the device pin
     * @param vendor                the device vendor
     * @param transientKeys         the generated keys
     * @param kantaClientSettings   the client settings
     */
    public void connect(UUID pin, String vendor, KantaConnectKeys transientKeys,
                        KantaClientSettings kantaClientSettings) {
        KantaClient kantaClient = createSession(kantaClientSettings);

        executor.submit(new DeviceConnectTask(kantaClient, pin, vendor, transientKeys));
    }

    /**
     * Register the new participant with the given username
     *
     * @param username              the name of the participant
     * @param vendor                the vendor
     * @param certificate           the certificate
     * @param pin                   the registration id
     * @param transientKeys         the transient keys
     * @return transient version of new identifier (Exception if unsuccessful) with new keys
     * @throws KantaException       when task cannot be completed
     */
    public UUID registerUser(String username, String vendor, byte[] certificate, UUID pin,
                             TransientParticipantKeys transientKeys) throws KantaException {

        // The pin is passed on as its string form.
        RegisterParameters parameters = new RegisterParameters(pin.toString(), vendor,
                username, certificate);

        KantaConnectKeys keys = new KantaConnectKeys(cryptoHelper, transientKeys);
        // Blocks the calling thread for up to DEFAULT_TIMEOUT_SECONDS (10 s). Any failure or
        // timeout is rethrown as KantaException carrying the given message.
        return executeWithDefaultTimeout(
                new RegisterUserTask(this.serviceHandle, cryptoHelper, this, parameters, keys),
                "Error while registering user");
    }

    /**
     * Handle participant change
     *
     * @param kantaClientSettings   the client settings
     * @param transientParticipant  the updated participant
     */
    public void syncParticipant(KantaClientSettings kantaClientSettings, TransientParticipant transientParticipant) {
        // The participant id is the session key. Any previous session for this participant is
        // replaced, and stopped first if it is still connected.
        KantaClient kantaClient = replaceSession(transientParticipant.getParticipantId(), kantaClientSettings);
        executor.submit(new ParticipantTask(transientParticipant, kantaClient));
    }

    /**
     * Disconnect the given device
     *
     * @param userId the id of the user
     */
    public void disconnect(UUID userId) {
        // The entry stays in sessions after stop, so isUserLoggedIn then depends on the stopped
        // client's own isConnected.
        KantaClient kantaClient = sessions.get(userId);

        if (kantaClient != null) {
            kantaClient.setPaused(true);
        } else {
            AppLogger.debug("KantaConnect for user: " + userId + " null, already disconnected");
        }
    }

    /**
     * Create a secured channel
     *
     * @param userId    logged in user that can access the channel
     * @param userIds   users that can access the channel
     * @param invisible channel should be invisible (direct channel between 2 participants)
     * @param subject   subject name
     * @param won       this is a won channel
     * @param context   the channel context
     * @return blocking transient identifier for channel
     * @throws KantaException
     */
    public UUID createChannel(UUID userId, UUID[] userIds, boolean invisible, String subject,
                              boolean won, ChannelContextContents context) throws KantaException {
        UUID channelId;
        KantaClient kantaClient = sessions.get(userId);
        // With no session for the user this returns null instead of throwing, so callers must
        // check for null. A failure or timeout of the task throws.
        if (kantaClient == null) {
            AppLogger.debug("Cannot create channel, user not logged in!");
            channelId = null;
        } else {
            channelId = executeWithDefaultTimeout(
                    new ChannelCreateCallable(kantaClient, userIds, invisible, subject, won, context),
                    "Error creating channel"
            );
        }
        return channelId;
    }

    /**
     * Update channel context (subject and LUA meta info)
     *
     * @param userId    user that can access the channel
     * @param context   the channel context
     * @param channel   channel object
     * @param messageId the message identifier that needs to change the context
     */
    public void updateChannelContext(UUID userId, ChannelContextContents context, TransientChannel channel, UUID messageId) {
        // As in every fire-and-forget method below, a missing session is only logged at debug
        // level. Nothing is queued and the caller gets no error.
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot update channel context, user not logged in!");
        } else {
            executor.submit(new ChannelContextSyncTask(kantaClient, context, channel, messageId));
        }
    }

    /**
     * Synchronize channel messages with KantaConnect
     *
     * @param userId user that can access the channel
     * @param last   the date for last message synced
     */
    public void synchronizeChannel(UUID userId, Date last) {
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot synchronize channel, user not logged in!");
        } else {
            // last may be null, as synchronizeChannelDefault passes. It is handed to DateSyncTask
            // unchanged.
            executor.submit(new DateSyncTask(kantaClient, last));
        }
    }

    /**
     * Synchronize channel messages with KantaConnect from default date
     *
     * @param userId user that can access the channel
     */
    public void synchronizeChannelDefault(UUID userId) {
        synchronizeChannel(userId, null);
    }

    /**
     * Synchronize channel ids with KantaConnect from given date
     *
     * @param userId user that can access the channel
     * @param last   the date for last message synced
     */
    public void synchronizeChannelsFrom(UUID userId, Date last) {
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot synchronize channel, user not logged in!");
        } else {
            executor.submit(new ChannelDateTask(kantaClient, last));
        }
    }

    /**
     * Sync removed from channel messages
     *
     * @param userId user that can access the channel
     */
    public void syncUserRemovedFromChannel(UUID userId) {
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot synchronize userRemovedFromChannelMessages, user not logged in!");
        } else {
            executor.submit(new SyncTask(kantaClient));
        }
    }

    /**
     * Send an unencrypted channel update (using LUA)
     *
     * @param participantId the participant sending the update
     * @param channelId     the channel for the update
     * @param meta          the meta data
     * @param priority      the priority of the update
     * @param executionTime the execution time for the LUA update
     */
    public void sendChannelUpdate(UUID participantId, UUID channelId, String meta,
                                  Integer priority, String executionTime) {
        // A null messageDate is passed through to ChannelMessageSendTask unchanged.
        sendChannelUpdateWithDate(participantId, channelId, null, meta, priority, executionTime);
    }

    /**
     * Send an unencrypted channel update (using LUA) with time sent
     *
     * @param participantId the participant sending the update
     * @param channelId     the channel for the update
     * @param messageDate   a fixed message date
     * @param meta          the meta data
     * @param priority      the priority of the update
     * @param executionTime the execution time for the LUA update
     */
    public void sendChannelUpdateWithDate(UUID participantId, UUID channelId, Date messageDate, String meta,
                                          Integer priority, String executionTime) {
        KantaClient kantaClient = sessions.get(participantId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot synchronize channels, user not logged in!");
        } else {
            executor.submit(new ChannelMessageSendTask(kantaClient, channelId, messageDate, meta, priority, executionTime));
        }
    }

    /**
     * Send message to channel (blocking operation)
     *
     * @param transientMessage includes content to encrypt, channel Id and signaturetype
     * @param channel          Channel model used for signing and sending
     * @param daoParticipant   model representation of sending participant
     * @return the new ChannelMessageBody object that was sent.
     * @throws KantaException
     */
    public ChannelMessageBody sendMessage(TransientMessage transientMessage, TransientChannel channel,
                                          TransientParticipant daoParticipant) throws KantaException {
        ChannelMessageBody message;
        UUID userId = daoParticipant.getParticipantId();
        // Sessions are keyed by the sending participant's id, taken from daoParticipant.
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot send message, user not logged in!");
            message = null;
        } else {
            // Blocks for up to 10 seconds. Returns null only when the sender has no session; a
            // task failure throws.
            message = executeWithDefaultTimeout(
                    new ChannelMessageBodyTask(transientMessage, channel, daoParticipant, kantaClient),
                    "Error while sending message"
            );
        }
        return message;
    }

    /**
     * Notify other participants of updated info
     *
     * @param userId      the user performing the update
     * @param messageBody the message to send
     */
    public void updateUserInfo(UUID userId, UpdateUserInfoMessageBody messageBody) {
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot send update user info message, user not logged in!");
        } else {
            executor.submit(new UpdateUserInfoTask(kantaClient, messageBody));
        }
    }

    /**
     * Update unread count and send it to the participants
     *
     * @param userId
     * @param unreadCount
     */
    public void updateUnreadCount(UUID userId, int unreadCount) {
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot send update unread message count, user not logged in!");
        } else {
            executor.submit(new ChannelIdTask(kantaClient, unreadCount));
        }
    }

    /**
     * Leave the given channel id
     *
     * @param participantId the id of the participant who wants to leave
     * @param channel       the channel to leave
     * @param direct        direct channel between participants
     */
    public void leaveChannel(UUID participantId, TransientChannel channel, boolean direct, boolean failQuietly) {
        KantaClient kantaClient = sessions.get(participantId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot leave channel, user not logged in!");
        } else {
            executor.submit(new ChannelTask(kantaClient, channel, direct, failQuietly));
        }
    }

    /**
     * Leave the given channel with failQuietly disabled
     *
     * @param participantId
     * @param channel
     * @param direct
     */
    public void leaveChannelQuietly(UUID participantId, TransientChannel channel, boolean direct) {
        // Always passes false for failQuietly.
        leaveChannel(participantId, channel, direct, false);
    }

    /**
     * Send a scan participant message
     *
     * @param participantId          logged in user that can access the channel
     * @param participantIdToBeScned the id of the participant we want to scan
     */
    public void scanParticipant(UUID participantId, UUID participantIdToBeScned) {
        KantaClient kantaClient = sessions.get(participantId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot send scan participant message, user not logged in!");
        } else {
            executor.submit(new RemoveParticipantTask(kantaClient, participantIdToBeScned));
        }
    }

    /**
     * Using the metadata flag, set the blocked flag in metadata
     *
     * @param userId        the logged in user who blocks
     * @param participantId the participant to block
     * @param isBlocked     if true, participant is blocked, otherwise it's unblocked
     */
    public void blockParticipant(UUID userId, UUID participantId, boolean isBlocked) {
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot send block participant message, user not logged in!");
        } else {
            executor.submit(new ChannelFlagTask(kantaClient, participantId, isBlocked));
        }
    }

    /**
     * Add multiple participants to channel and send a channel subscription meta message
     *
     * @param userId          subbed user that can access the channel
     * @param daoChannel      the channel to sub
     * @param participantList list of other participants to add
     * @param sendDirect      sends a direct message to ensure the receiver gets the confirmation
     */
    public void addParticipants(UUID userId, TransientChannel daoChannel, UUID[] participantList, boolean sendDirect) {
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot send add participants to channel message, user not logged in!");
        } else {
            executor.submit(new ChannelSubscribeTask(kantaClient, daoChannel, participantList, sendDirect));
        }
    }

    /**
     * Add multiple participants to channel and send a channel subscription meta message
     *
     * @param userId          subbed user that can access the channel
     * @param daoChannel      the channel to sub
     * @param participantList list of other participants to add
     */
    public void addParticipantsDefault(UUID userId, TransientChannel daoChannel, UUID[] participantList) {
        addParticipants(userId, daoChannel, participantList, false);
    }

    /**
     * Get a participant object
     *
     * @param participantId      the participant that is allowed to make the request
     * @param participantIdToGet the person we want to get
     * @return TransientParticipant containing stuff
     * @throws KantaException
     */
    public TransientParticipant getParticipant(
            UUID participantId,
            UUID participantIdToGet
    ) throws KantaException {
        TransientParticipant transientParticipant;
        KantaClient kantaClient = sessions.get(participantId);

        if (kantaClient == null) {
            AppLogger.debug("Cannot send retrieve participant message, user not logged in!");
            transientParticipant = null;
        } else {
            transientParticipant = executeWithDefaultTimeout(
                    new ParticipantLoadCallable(participantIdToGet, kantaClient),
                    "Error while retrieving participant " + participantIdToGet
            );
        }
        return transientParticipant;
    }

    /**
     * Same contract as getParticipant but runs FetchParticipantTask. Returns null when
     * participantId has no session, and throws KantaException on failure or after 10 seconds.
     */
    public TransientParticipant fetchParticipant(
            UUID participantId,
            UUID participantIdToGet
    ) throws KantaException {
        TransientParticipant transientParticipant;
        KantaClient kantaClient = sessions.get(participantId);

        if (kantaClient == null) {
            AppLogger.debug("Cannot send retrieve participant message, user not logged in!");
            transientParticipant = null;
        } else {
            transientParticipant = executeWithDefaultTimeout(
                    new FetchParticipantTask(participantIdToGet, kantaClient),
                    "Error while retrieving participant " + participantIdToGet
            );
        }
        return transientParticipant;
    }

    /**
     * Get a participant's certificate
     *
     * @param participantId      the participant that is allowed to make the request
     * @param participantIdToGet the person we want to get the certificate for
     * @return byte array, the certificate
     * @throws KantaException
     */
    public byte[] getParticipantCertificate(UUID participantId, UUID participantIdToGet) throws KantaException {
        byte[] certificate;
        KantaClient kantaClient = sessions.get(participantId);

        // Null here means "no session", not "no certificate"; a failed lookup throws instead.
        if (kantaClient == null) {
            AppLogger.debug("Cannot send retrieve participant certificate message, user not logged in!");
            certificate = null;
        } else {
            certificate = executeWithDefaultTimeout(
                    new BlobLoadTask(participantIdToGet, kantaClient),
                    "Error while retrieving participant certificate. participantId: " + participantIdToGet
            );
        }
        return certificate;
    }

    /**
     * Using the metadata flag, set the muted flag in metadata
     *
     * @param participantId the participant to set flag for
     * @param channelId     the channel we want to mute
     * @param isMuted       if true, user muted channel with channelId
     */
    public void muteChannel(UUID participantId, UUID channelId, boolean isMuted) {
        KantaClient kantaClient = sessions.get(participantId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot send mute channel message, user not logged in!");
        } else {
            executor.submit(new UserFlagTask(channelId, isMuted, kantaClient));
        }
    }

    /**
     * Using the metadata flag, set the muted flag in metadata
     *
     * @param participantId the participant to save device notifications flag on
     * @param isMuted       if true, device notifications are muted
     */
    public void muteDeviceNotifications(UUID participantId, boolean isMuted) {
        KantaClient kantaClient = sessions.get(participantId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot send mute device notifications flag, user not logged in!");
        } else {
            executor.submit(new SyncFlagTask(isMuted, kantaClient));
        }
    }

    /**
     * Register a new notification id with KantaConnect
     *
     * @param participantId            the id of the participant
     * @param registerNotificationBody the notification body
     */
    public void registerNotifications(UUID participantId, RegisterNotificationBody registerNotificationBody) {
        KantaClient kantaClient = sessions.get(participantId);

        if (kantaClient == null) {
            AppLogger.debug("Cannot send GCM registration message, user not logged in!");
        } else {
            executor.submit(new RegisterNotificationTask(registerNotificationBody, kantaClient));
        }
    }

    /**
     * Check whether the participant exists, without retrieving the participant.
     *
     * @param participantId            the id of the participant
     * @param participantIdToBeChecked the id of the participant to check
     * @return blocking boolean with result
     * @throws KantaException when task fails
     */
    public boolean participantExists(UUID participantId,
                                     UUID participantIdToBeChecked) throws KantaException {
        boolean exists;

        KantaClient kantaClient = sessions.get(participantId);

        if (kantaClient == null) {
            AppLogger.debug("Cannot check if participant exists, user not logged in");
            // No session yields false, which the caller cannot tell apart from a participant that
            // does not exist.
            exists = false;
        } else {
            ParticipantCheckTask participantCheck = new ParticipantCheckTask(participantIdToBeChecked,
                    kantaClient);
            exists = executeWithDefaultTimeout(participantCheck,
                    "Error while checking if participant exists");
        }

        return exists;
    }

    /**
     * Connect to the service for the given participant
     *
     * @param participantId            the participant sending the update
     * @param participantIdToBeChecked the participant to connect with
     * @param flag                     flag passed on to the connect service message
     */
    public void connectService(UUID participantId, UUID participantIdToBeChecked, boolean flag) {
        KantaClient kantaClient = sessions.get(participantId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot connect to service, user not logged in");
        } else {
            executor.submit(new ConnectServiceMessage(kantaClient, participantIdToBeChecked, flag));
        }
    }

    /**
     * Connect to a channel
     *
     * @param participantId         the participant sending the update
     * @param pin                   the pin
     * @param vendor                the vendor name
     * @param daoChannel            channel to connect with
     * @param daoParticipant        participant to connect with
     */
    public void connectServiceForChannel(UUID participantId, UUID pin, String vendor,
                                         TransientChannel daoChannel,
                                         TransientParticipant daoParticipant) {
        KantaClient kantaClient = sessions.get(participantId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot connect to service, user not logged in");
        } else {
            executor.submit(new ChannelJoinTask(kantaClient, pin, vendor, daoChannel, daoParticipant));
        }
    }

    /**
     * Decrypts a channel key payload
     *
     * @param participantId the participantID receiving the payload
     * @param daoChannel    the channel to decrypt message key for
     * @return the key in raw byte format, NULL when the user is not logged in.
     */
    public byte[] decryptChannelKey(UUID participantId, String daoChannel) {
        byte[] channelKey;
        KantaClient kantaClient = sessions.get(participantId);
        if (kantaClient == null) {
            AppLogger.debug("Cannot decrypt channel key, user not logged in!");
            channelKey = null;
        } else {
            // Runs on the calling thread, not on the executor, so it is not bounded by any
            // timeout.
            channelKey = kantaClient.encryptWithUserKey(daoChannel);
        }
        return channelKey;
    }

    /**
     * Decrypts on the calling thread with the channel key. When participantId has no session, that
     * key is null and is passed to aesDecrypt as is.
     */
    public byte[] decryptMessage(UUID participantId, byte[] categoryIv, byte[] message, String daoChannel) {
        byte[] decryptedMessage;
        byte[] channelKey = decryptChannelKey(participantId, daoChannel);
        decryptedMessage = cryptoHelper.aesDecrypt(categoryIv, message, channelKey);
        return decryptedMessage;
    }

    /**
     * Check if the manager is connected
     *
     * @return true if manager is connected to server
     */
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Checks whether the user is logged in to the server
     *
     * @param userId the user to check
     * @return true if logged in
     */
    public boolean isUserLoggedIn(UUID userId) {
        boolean loggedIn;
        KantaClient kantaClient = sessions.get(userId);
        if (kantaClient == null) {
            AppLogger.debug("User not logged in");
            loggedIn = false;
        } else {
            // A session that is present but stopped counts as not logged in.
            loggedIn = kantaClient.isConnected();
        }
        return loggedIn;
    }

    /**
     * Executes the given callable with default timeout limit
     *
     * @param callable the callable to perform. Throws a KantaException when task fails
     * @param message  the error message to use when an exception occurs
     * @return the result of the callable
     * @throws KantaException
     */
    private <T> T executeWithDefaultTimeout(Callable<T> callable, String message) throws KantaException {
        return executeWithDefaultTimeout(callable, message, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Waits at most timeout seconds on the calling thread. Interruption, task failure and timeout
     * are all wrapped in KantaException with the original as cause. On timeout the submitted task
     * is not cancelled.
     */
    private <T> T executeWithDefaultTimeout(Callable<T> callable, String message, int timeout) throws KantaException {
        Future<T> task = executor.submit(callable);
        try {
            return task.get(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new KantaException(message, e);
        }
    }

    /**
     * Ensure that our executor service is currently started
     */
    private void ensureExecutorAlive() {
        // Only createSession calls this. Fire-and-forget methods submit to whatever executor the
        // field holds at that moment.
        if (executor.isShutdown() || executor.isTerminated()) {
            executor = new ExceptionHandlingExecutor(config.getKeyStore());
        }
    }

}
