/*
 * Sends client commands to the server as typed JSON messages over a web socket. It builds each
 * body, encrypts channel content with per-channel AES keys, and CMS-signs command payloads as PEM
 * with the user's keys. The constructor wires the collaborators. setCurrentParticipant must run
 * before any signing call because it creates connectKeys, and start must run before
 * sendChannelMessage because start creates the resend queue that each channel message is put on.
 * Leaving with notice posts a leave notice first and registers a callback whose onComplete sends
 * the signed leave command. Connecting a device registers a fresh installation, logs in with
 * device keys and then sends an encrypted, device-signed connect message.
 */
package nl.cyradex.kanta;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import nl.cyradex.kanta.callback.Action;
import nl.cyradex.kanta.callback.CallbackRegistry;
import nl.cyradex.kanta.callback.Trigger;
import nl.cyradex.kanta.connection.MessageDispatcher;
import nl.cyradex.kanta.connection.ParticipantRetriever;
import nl.cyradex.kanta.connection.RegistrationClient;
import nl.cyradex.kanta.connection.WebSocketClient;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.connect.MetaChannelProvider;
import nl.cyradex.kanta.connect.ParticipantProvider;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.conversation.notice.NoticeMessageFactory;
import nl.cyradex.kanta.conversation.notice.impl.NoticeMessageFactoryImpl;
import nl.cyradex.kanta.manager.ServerCallback;
import nl.cyradex.kanta.services.addressbook.AddressBookService;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.MessageContentType;
import nl.cyradex.kanta.model.json.AddParticipantsToChannelMessageBody;
import nl.cyradex.kanta.model.json.BlockParticipantMessageBody;
import nl.cyradex.kanta.model.json.ChannelContextContents;
import nl.cyradex.kanta.model.json.Device;
import nl.cyradex.kanta.model.json.JsonMessage;
import nl.cyradex.kanta.model.json.LeaveChannelBody;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.MuteDeviceNotificationsFlagBody;
import nl.cyradex.kanta.model.json.NewChannelBody;
import nl.cyradex.kanta.model.json.NewChannelParticipant;
import nl.cyradex.kanta.model.json.RegisterNotificationBody;
import nl.cyradex.kanta.model.json.RegisteredUserDescriptionBodyMessage;
import nl.cyradex.kanta.model.json.RetrieveUserMessageBody;
import nl.cyradex.kanta.model.json.ScanParticipantMessageBody;
import nl.cyradex.kanta.model.json.SignedChannelBody;
import nl.cyradex.kanta.model.json.SignedChannelContextContents;
import nl.cyradex.kanta.model.json.SignedRemoveUserFromChannelContents;
import nl.cyradex.kanta.model.json.SynchronizeBlockParticipantMessageBody;
import nl.cyradex.kanta.model.json.SynchronizeChannelBody;
import nl.cyradex.kanta.model.json.SynchronizeChannelsBody;
import nl.cyradex.kanta.model.json.SynchronizeUserRemovedFromChannelBody;
import nl.cyradex.kanta.model.json.channel.message.ChannelMessageBody;
import nl.cyradex.kanta.model.json.channel.message.ModifiedChannelParticipantFlagsMessageBody;
import nl.cyradex.kanta.model.json.channel.message.UpdateUnreadMessageCountBody;
import nl.cyradex.kanta.model.json.channel.message.UpdateUserInfoMessageBody;
import nl.cyradex.kanta.model.json.multidevice.ConnectDeviceMessageBody;
import nl.cyradex.kanta.model.json.multidevice.EncryptedConnectDeviceContents;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;
import nl.cyradex.kanta.model.multidevice.MultiDeviceContext;
import nl.cyradex.kanta.tasks.ResendQueue;
import nl.cyradex.kanta.util.AppLogger;

import org.joda.time.format.ISODateTimeFormat;

/**
 * Client for functions that are provided by Kanta.
 */
public class KantaClient {
    /**
     * Supplies the handlers and repositories used here: notification, cache, participant, meta
     * channel and message handlers.
     */
    private KantaClientSettings context;
    /**
     * Runs the resend queue that start submits; it is exposed through getExecutor.
     */
    private ExecutorService executor;
    /**
     * Address book service that receives block changes and channel events forwarded by
     * notifyDeviceFlag and forwardChannelEvent; the message dispatcher is also given it.
     */
    private ServerCallback connectHandler;
    /**
     * Actions keyed by message id; sendLeaveChannelWithAck registers one under the leave notice's
     * id.
     */
    private CallbackRegistry callbacks = new CallbackRegistry();

    /**
     * Web socket client; every outbound command ends in its onJsonMessage, and it performs the
     * user and device logins.
     */
    private WebSocketClient messenger;
    private RegistrationClient deviceRegistry;
    /**
     * Dispatcher that start and stop attach the resend queue to as a listener.
     */
    private MessageDispatcher deviceRegistrar;
    private ParticipantRetriever participantService;
    /**
     * Built with the configured platform code; supplies IVs, AES keys and encryption, certificate
     * encryption and CMS signing.
     */
    private CryptoHelper crypto;
    private NoticeMessageFactory transientFactory;
    /**
     * Null until the first start; later starts reuse and restart the same instance, and
     * sendChannelMessage enqueues on it.
     */
    private ResendQueue syncTask;
    /**
     * Null until setCurrentParticipant receives a participant with keys; the signing and
     * decryption methods read the user key pair and certificate from it.
     */
    private KantaConnectKeys connectKeys;
    private TransientParticipant currentParticipant;
    /**
     * Set by connectDevice and read again later, when the login trigger fires, by
     * sendConnectDeviceMessage.
     */
    private MultiDeviceContext multiDeviceContext;


    /**
     * Collaborators are built from the arguments, and several receive this client. The context
     * field is assigned last, so they get the settings through their constructor arguments, not
     * through the field.
     */
    public KantaClient(KantaClientSettings context, KantaConfig kantaConfig, ExecutorService service) {
        this.executor = service;
        connectHandler = new AddressBookService(this, context.getNotificationHandler());
        crypto = new CryptoHelper(kantaConfig.getPlatformCode());
        this.deviceRegistrar = new MessageDispatcher(context, kantaConfig, this, connectHandler);
        deviceRegistry = new RegistrationClient(kantaConfig.getEndpointUrl());
        messenger = new WebSocketClient(context, kantaConfig.getTokenUrl(), this, deviceRegistrar);
        transientFactory = new NoticeMessageFactoryImpl(context.getCacheHandler());
        participantService = new ParticipantRetriever(context, this, deviceRegistry, crypto, kantaConfig.getKeyStore());
        this.context = context;
    }

    /**
     * Starts the client by submitting the resend queue to the executor.
     */
    public void start() {
        // A queue left by an earlier start/stop cycle is kept and restarted, not recreated.
        if (syncTask == null) {
            syncTask = new ResendQueue(context, this);
        }
        // Restart comes before registering the listener and submitting, so the queue is reset
        // before it can receive events or run.
        syncTask.restart();

        // listen to events
        deviceRegistrar.addListener(syncTask);

        // submit task
        executor.submit(syncTask);
    }

    /**
     * Stops the client.
     */
    public void stop() {
        // Guarded because stop can run before any start, for example through setPaused. The queue
        // reference is kept so a later start reuses it.
        if (syncTask != null) {
            deviceRegistrar.removeListener(syncTask);
            syncTask.stop();
        }
    }

    /**
     * Registers device code on the server.
     *
     * @param installationId   Device installation identifier.
     * @param deviceCertificate Device certificate.
     * @return True if registration succeeded.
     */
    public boolean registerDevice(UUID installationId, String deviceCertificate) {
        // Wraps the installation id and certificate string in a Device and returns the registry's
        // answer directly; connectDevice passes the certificate as PEM text.
        Device device = new Device();
        device.setInstallationId(installationId);
        device.setDeviceCertificate(deviceCertificate);
        return deviceRegistry.registerDevice(device);
    }

    /**
     * Sets current participant that is used for this client.
     *
     * @param currentUser Participant.
     */
    public void setCurrentParticipant(TransientParticipant currentUser) {
        // The participant is stored even without keys, but then no login happens and connectKeys
        // keeps its earlier value.
        currentParticipant = currentUser;
        // connect websocket
        TransientParticipantKeys keys = currentUser.getParticipantKeys();
        // With keys, the user's connect keys are built and the socket logs in with the
        // participant's installation id and participant id.
        if (keys != null) {
            this.connectKeys = new KantaConnectKeys(crypto, keys);
            messenger.loginWithUser(currentUser.getInstallationId(),
                    currentUser.getParticipantId(), connectKeys);
        } else {
            AppLogger.warn("No 'keys' in user object, is supplied user 'currentUser'?");
        }
    }

    /**
     * Closes the messenger and stops the client.
     *
     * @param paused Passed to the messenger when closing.
     */
    public void setPaused(boolean paused) {
        // The socket is closed before the resend queue is stopped; the flag only goes to close,
        // and both true and false close the connection.
        messenger.close(paused);

        stop();
    }

    /**
     * Reports the web socket's state.
     */
    public boolean isConnected() {
        return messenger.isConnected();
    }

	/**
	 * Getter.
	 *
	 * @return WebSockets client.
	 */
	public WebSocketClient getMessenger() {
	    return messenger;
    }

    /**
     * Getter.
     *
     * @return Web client.
     */
    public RegistrationClient getDeviceRegistry() {
        return deviceRegistry;
    }

    /**
     * Creates and sends an encrypted channel message.
     * The message contents is encrypted and serialized as a json encrypted message.
     *
     * @param m The message to send.
     * @param channel The channel for the message.
     * @param user The participant that is the sender of the message.
     * @return Message body.
     */
    public ChannelMessageBody sendChannelMessage(TransientMessage m, TransientChannel channel, TransientParticipant user) {
        if (m == null) {
            AppLogger.error("Message may not be null!");
        }

        // Envelope of type NEWCHANNELMESSAGE; the body's uuid is the message's own id, which is
        // also the key the callback registry uses.
        JsonMessage message = new JsonMessage();
        message.setType(MessageType.NEWCHANNELMESSAGE);

        ChannelMessageBody body = new ChannelMessageBody();
        body.setChannel(channel.getChannelId());
        body.setConstructionTime(m.getConstructionTime());
        body.setUserId(user.getParticipantId());
        body.setUuid(m.getMessageId());

        // A fresh IV for each message is stored in the body beside the ciphertext, so the content
        // can be decrypted with the channel key and that IV.
        byte[] iv = crypto.generateIv();
        body.setIv(iv);
        body.setContent(crypto.aesEncrypt(m.getContent(), iv, channel.getChannelKey()));
        body.setContentType(m.getContentType());

        message.setBody(JsonUtil.toJsonTree(body));

        // Enqueued before it is sent; syncTask exists only after start has been called.
        syncTask.enqueue(m, channel, user);

        // The returned body carries the IV and ciphertext that were sent.
        messenger.onJsonMessage(message);
        return body;
    }

    /**
     * Sends the JSON message over the web socket. Specifically: invoke the messenger
     * with this message.
     * 
     * @param message to send.
     */
    public void sendMessage(JsonMessage message) {
        // Shared send path for all commands except sendChannelMessage and removeUserFromChannel,
        // which call the socket directly.
        messenger.onJsonMessage(message);
    }


    /**
     * Registers notification.
     * 
     * @param body with notification data.
     */
    public void registerNotification(RegisterNotificationBody body) {
        // Notification registration goes over the socket as REGISTERDEVICE, unlike registerDevice,
        // which uses the registration client.
        JsonMessage message = new JsonMessage();
        message.setType(MessageType.REGISTERDEVICE);
        message.setBody(JsonUtil.toJsonTree(body));

        sendMessage(message);
    }

    /*
     * Message commands
     */

    /**
     * Sends a request to retrieve the messages of a user.
     *
     * @param userId the user id.
     */
    public void retrieveUserMessages(UUID userId) {
        JsonMessage message = new JsonMessage();

        RetrieveUserMessageBody body = new RetrieveUserMessageBody();
        body.setUserId(userId);

        message.setBody(JsonUtil.toJsonTree(body));
        message.setType(MessageType.RETREIVEUSERMESSAGE);

        sendMessage(message);
    }

    /**
     * Sends the number of unread messages.
     *
     * @param unreadMessagesCount Number of unread messages.
     */
    public void updateUnreadCount(int unreadMessagesCount) {
        JsonMessage message = new JsonMessage();

        UpdateUnreadMessageCountBody body = new UpdateUnreadMessageCountBody();
        body.setCount(unreadMessagesCount);

        message.setBody(JsonUtil.toJsonTree(body));
        message.setType(MessageType.UPDATEUNREADMESSAGECOUNTMESSAGE);

        sendMessage(message);
    }

    /*
     * User description commands
     */

    /**
     * Passes a received user description to the participant service.
     *
     * @param message Event received.
     */
    public void registerUserDescription(RegisteredUserDescriptionBodyMessage message) {
        // Incoming user descriptions are handed to the participant retriever.
        participantService.onParticipantReceived(message);
    }

    /**
     * Retrieves a participant.
     *
     * @param userId Participant identifier.
     * @return Participant.
     * @throws KantaException If the participant cannot be retrieved.
     */
    public TransientParticipant getParticipant(UUID userId) throws KantaException {
        // Delegates to the participant retriever's retrieveParticipant.
        return participantService.retrieveParticipant(userId);
    }

    /**
     * Get the stored transient participant.
     *
     * @param userId Participant identifier.
     * @return Participant.
     * @throws KantaException If the participant cannot be retrieved.
     */
    public TransientParticipant getStoredParticipant(UUID userId) throws KantaException {
        // Delegates to the participant retriever's getParticipant; addParticipants resolves ids
        // through this.
        return participantService.getParticipant(userId);
    }

    /**
     * Same as the full overload with readonly false, so every participant is flagged admin.
     */
    public UUID createChannel(UUID[] userIds, boolean isVisible, String channelType, ChannelContextContents context) throws KantaException {
        return createChannel(userIds, isVisible, channelType, false, context);
    }

    /**
     * Creates a new channel and returns the channel ID.
     *
     * @param userIds to add to channel.
     * @param visible is channel is visible.
     * @param type of channel.
     * @param readonly is channel is readonly.
     * @param context of channel.
     * @return UUID of channel that is created.
     */
    public UUID createChannel(UUID[] userIds, boolean visible, String type, boolean readonly, ChannelContextContents context) throws KantaException {
        // Example: ids [own, B] with readonly true give own the admin flag and makes it the
        // initiator, while B's flags become read-only. If no id maps to the current user, the
        // initiator stays null.
        JsonMessage message = new JsonMessage();
        message.setType(MessageType.NEWCHANNEL);

        NewChannelBody body = new NewChannelBody();

        SignedChannelBody signed = new SignedChannelBody();
        // The channel id is generated here and returned, so the caller knows it without waiting
        // for a reply.
        signed.setUuid(UUID.randomUUID());
        signed.setVisible(visible);
        signed.setChannelType(type);

        // generate key
        byte[] channelKey = crypto.generateAesKey().getEncoded();

        // loop participants add them to channel
        List<NewChannelParticipant> participantList = new ArrayList<>();

        UUID initiator = null;
        for (UUID userId : userIds) {
            // use the stored participant's certificate if available
            TransientParticipant user = getParticipantStore().getParticipant(userId);
            byte[] userCertificate;
            if (user == null) {
                userCertificate = participantService.getUserCertificate(userId);
            } else {
                userCertificate = user.getCertificate();
            }
            // A missing certificate throws before anything is sent, so one unknown id aborts the
            // whole channel.
            if (userCertificate == null) {
                throw new KantaException("Participant " + userId + " does not exist");
            }
            NewChannelParticipant participant = new NewChannelParticipant();
            participant.setUserId(userId);
            participant.setSessionKey(crypto.encryptToPem(userCertificate, channelKey));
            participant.setFlags(Collections.singletonList("admin"));

            participantList.add(participant);

            if (user != null && user.isCurrentUser()) {
                initiator = user.getParticipantId();
            } else {
                // The participant was already added to the list, so replacing its flags here still
                // changes the entry that is sent.
                if (readonly) {
                    participant.setFlags(Collections.singletonList("read-only"));
                }
            }
        }

        // The context is encrypted with the new channel key, with a null channel id because the
        // channel does not exist yet.
        if (context != null) {
            body.setSignedChannelContext(encryptChannelContext(context, initiator, channelKey, null));
        }

        signed.setInitiator(initiator);
        signed.setParticipants(participantList);

        // The signed channel JSON, holding id, visibility, type, initiator and encrypted keys, is
        // CMS-signed with the user's key and certificate.
        body.setSignedChannel(crypto.signCmsToPem(connectKeys.getUserKey(), connectKeys.getUserCertificate(), JsonUtil.toJsonTree(signed).toString()));

        // send JSON message over the wire
        message.setBody(JsonUtil.toJsonTree(body));
        sendMessage(message);

        return signed.getUuid();
    }

    /**
     * Update channel context.
     *
     * @param context of channel.
     * @param channel to be modified.
     * @param initiator of this action.
     */
    public void updateChannelContext(ChannelContextContents context, TransientChannel channel, UUID initiator) {
        // The body is a bare text node holding the signed PEM, not a JSON object.
        String encryptedContext = encryptChannelContext(context, initiator, channel.getChannelKey(), channel.getChannelId());
        JsonMessage message = new JsonMessage();
        message.setType(MessageType.UPDATECHANNELCONTEXTMESSAGE);
        message.setBody(TextNode.valueOf(encryptedContext));
        sendMessage(message);
    }

    /**
     * Serializes the context to JSON bytes and AES-encrypts them under a fresh IV. The result is
     * wrapped with initiator, channel id and IV, then CMS-signed as PEM.
     */
    private String encryptChannelContext(ChannelContextContents context, UUID initiator, byte[] channelKey, UUID channelId) {
        // encrypt channel context
        byte[] ctx = JsonUtil.toJson(context).getBytes();
        byte[] iv = crypto.generateIv();
        SignedChannelContextContents signedContext = new SignedChannelContextContents();
        signedContext.setInitiator(initiator);
        signedContext.setChannelId(channelId); // null if new channel
        signedContext.setIv(iv);
        signedContext.setEncryptedContext(crypto.aesEncrypt(ctx, iv, channelKey));
        return crypto.signCmsToPem(connectKeys.getUserKey(), connectKeys.getUserCertificate(), JsonUtil.toJsonTree(signedContext).toString());
    }


    /**
     * Add the users as participants to the channel.
     *
     * @param channel    to handle.
     * @param userIds    to add to the channel.
     * @param sendNotice True if should send notice.
     */
    public void addParticipants(TransientChannel channel, UUID[] userIds, boolean sendNotice) {
        // Ids that fail lookup are logged and skipped, so the remaining users are still added.
        ArrayList<TransientParticipant> users = new ArrayList<>();
        for (UUID userId : userIds) {
            try {
                users.add(getStoredParticipant(userId));
            } catch (KantaException e) {
                AppLogger.errorWithException(String.format("Cannot add participant with id %s to channel %s", userId, channel.getChannelId()), e);
            }
        }

        // With no resolvable users, neither the add command nor notices are sent.
        if (users.size() > 0) {
            // send add participants message to socket
            sendAddParticipants(users, channel);
            // send notice if added
            if (sendNotice) {
                // Notices go out after the add command, one channel message per added user.
                notifyParticipantsAdded(users, channel);
            }
        }
    }

    /**
     * Removes a user from a channel.
     * 
     * @param channelId to remove.
     * @param userId to remove.
     * @param adminId of the initiator trying to remove a user.
     */
    public void removeUserFromChannel(UUID channelId, UUID userId, UUID adminId) {
        // Each removal gets a fresh message id; the signed contents are sent as a text node.
        SignedRemoveUserFromChannelContents c = new SignedRemoveUserFromChannelContents();
        c.setMessageId(UUID.randomUUID());
        c.setChannelId(channelId);
        c.setInitiator(adminId);
        c.setUserId(userId);
        JsonMessage msg = new JsonMessage();
        msg.setType(MessageType.REMOVEUSERFROMCHANNELMESSAGE);

        JsonNode body = JsonUtil.toJsonTree(c);
        if (body != null) {
            msg.setBody(TextNode.valueOf(crypto.signCmsToPem(connectKeys.getUserKey(), connectKeys.getUserCertificate(), body.toString())));
            messenger.onJsonMessage(msg);
        } else {
            AppLogger.error("Body for remove message is null");
        }
    }

    private MetaChannelProvider getMetaChannelStore() {
        return context.getMetaChannelHandler();
    }

    /**
     * Checks whether a certificate is known for a user.
     *
     * @param userId   Participant identifier.
     * @return True if a certificate exists.
     */
    public boolean hasCertificate(UUID userId) {
        // Checks only the participant retriever, not the participant store that createChannel
        // consults first.
        return participantService.getUserCertificate(userId) != null;
    }

    /**
     * Getter for certificate of a user.
     *
     * @param userId   Participant identifier.
     * @return User certificate.
     */
    public byte[] getCertificate(UUID userId) {
        return participantService.getUserCertificate(userId);
    }

    /**
     * Each session key is the channel's existing key encrypted to that user's stored certificate;
     * all invitees get the admin flag.
     */
    private void sendAddParticipants(ArrayList<TransientParticipant> users, TransientChannel channel) {
        AddParticipantsToChannelMessageBody body = new AddParticipantsToChannelMessageBody();
        for (TransientParticipant user : users) {
            NewChannelParticipant participant = new NewChannelParticipant();
            participant.setUserId(user.getParticipantId());
            participant.setSessionKey(crypto.encryptToPem(user.getCertificate(), channel.getChannelKey()));
            participant.setFlags(Collections.singletonList("admin"));

            body.addInvite(participant);
        }
        body.setChannelId(channel.getChannelId());

        JsonMessage message = new JsonMessage();
        message.setBody(JsonUtil.toJsonTree(body));
        message.setType(MessageType.ADDPARTICIPANTTOCHANNEL);

        sendMessage(message);
    }

    /**
     * The own participant from the store is the sender; each notice passes through
     * sendChannelMessage, so it is encrypted and enqueued like any message.
     */
    private void notifyParticipantsAdded(List<TransientParticipant> remoteUsers, TransientChannel channel) {
        TransientParticipant localUser = getParticipantStore().getOwnParticipant();

        for (TransientParticipant user : remoteUsers) {
            // create & send add message
            sendChannelMessage(transientFactory.createAddMessage(localUser, user), channel, localUser);
        }
    }

    /**
     * Leaves a channel.
     *
     * @param channel to leave.
     * @param keepVisible if channel is visible.
     * @param notify if need to send notice.
     */
    public void leaveChannel(TransientChannel channel, boolean keepVisible, boolean notify) {
        // The leave body with user id, channel id and visibility is signed as PEM before either
        // send path.
        TransientParticipant user = getParticipantStore().getOwnParticipant();
        JsonMessage message = new JsonMessage();

        message.setType(MessageType.LEAVECHANNEL);

        LeaveChannelBody leaveBody = new LeaveChannelBody();
        leaveBody.setUserId(user.getParticipantId());
        leaveBody.setChannelId(channel.getChannelId());
        leaveBody.setKeepVisible(keepVisible);

        JsonNode body = JsonUtil.toJsonTree(leaveBody);
        if (body != null) {
            message.setBody(TextNode.valueOf(crypto.signCmsToPem(connectKeys.getUserKey(), connectKeys.getUserCertificate(), body.toString())));

            // With notify, the signed leave command waits for the leave notice's callback; without
            // it, the command is sent at once.
            if (notify) {
                sendLeaveChannelWithAck(channel, user, message);
            } else {
                sendMessageDirect(message);
            }
        } else {
            AppLogger.error("bodyNode is null");
        }
    }

    private void sendMessageDirect(JsonMessage msg) {
        sendMessage(msg);
    }

    private void sendLeaveChannelWithAck(TransientChannel channel, TransientParticipant user, final JsonMessage message) {
        final TransientMessage leaveMessage = transientFactory.createLeaveMessage(user);

        // Registered before the notice is sent, so the action is already stored under the notice's
        // id when any reply arrives.
        getCallbacks().register(new Action() {
            @Override
            public void onComplete() {
                sendMessage(message);
            }
        }, leaveMessage.getMessageId());

        sendChannelMessage(leaveMessage, channel, user);
    }

    /**
     * Scans a participant.
     * 
     * @param userId to scan.
     */
    public void scanParticipant(UUID userId) {
        JsonMessage message = new JsonMessage();
        message.setType(MessageType.SCANPARTICIPANTMESSAGE);
        ScanParticipantMessageBody body = new ScanParticipantMessageBody();
        body.setScannedParticipant(userId);
        message.setBody(JsonUtil.toJsonTree(body));
        sendMessage(message);
    }

    /**
     * Blocks or unblocks a participant.
     * 
     * @param userId to (un)block.
     * @param blocked true or false.
     */
    public void blockParticipant(UUID userId, boolean blocked) {
        // The same command both blocks and unblocks, chosen by the flag.
        JsonMessage message = new JsonMessage();
        message.setType(MessageType.BLOCKPARTICIPANTMESSAGE);
        BlockParticipantMessageBody body = new BlockParticipantMessageBody();
        body.setBlocked(blocked);
        body.setUserId(userId);
        message.setBody(JsonUtil.toJsonTree(body));
        sendMessage(message);
    }

    /**
     * Updates user information.
     * 
     * @param body with user information to update.
     */
    public void updateUserInfo(UpdateUserInfoMessageBody body) {
        // Send the information to the metachannel
        sendUserInfoToMetaChannel(body);

        // Send the information as an update user info message
        JsonMessage message = new JsonMessage();
        // Besides the meta channel copy, the body is also sent as a plain UPDATE_USERINFO_MESSAGE;
        // if the meta channel is missing, only this one goes out.
        message.setBody(JsonUtil.toJsonTree(body));
        message.setType(MessageType.UPDATE_USERINFO_MESSAGE);
        sendMessage(message);
    }

    private void sendUserInfoToMetaChannel(UpdateUserInfoMessageBody body) {
        // Without a meta channel, the encrypted copy is skipped after logging.
        TransientChannel metachannel = getMetaChannelStore().getMetaChannel();
        if (metachannel == null) {
            AppLogger.error("MetaChannel is null while trying to send updateUserInfoMessage");
            return;
        }
        TransientParticipant ownParticipant = context.getParticipantRepository().getOwnParticipant();
        TransientMessage message = createUserInfoMessage(JsonUtil.toJson(body));
        sendChannelMessage(message, metachannel, ownParticipant);
    }

    /**
     * Wraps JSON as a new message with a random id, the current time and the UPDATE_USER_INFO
     * content type.
     */
    private TransientMessage createUserInfoMessage(String json) {
        TransientMessage transientMessage = new TransientMessage();
        transientMessage.setContentType(MessageContentType.UPDATE_USER_INFO.getContentType());
        transientMessage.setConstructionTime(new Date());
        transientMessage.setMessageId(UUID.randomUUID());
        transientMessage.setContent(json.getBytes());
        return transientMessage;
    }

    /**
     * Creates Metachannel if missing.
     */
    public void createMetaChannelIfMissing() {
        // The own participant is read up front but used only when a hidden META channel with just
        // that participant must be created.
        TransientParticipant ownParticipant = context.getParticipantRepository().getOwnParticipant();
        if (getMetaChannelStore().getMetaChannel() == null) {
            AppLogger.info("No metachannel after sync complete, creating metachannel...");
            try {
                // Any failure, including a KantaException for a missing certificate, is logged and
                // not rethrown.
                createChannel(new UUID[]{ownParticipant.getParticipantId()}, false, ChannelType.META.toString(), null);
            } catch (Exception e) {
                AppLogger.errorWithException("Error creating metachannel", e);
            }
        } else {
            AppLogger.debug("Not creating metachannel, MetaChannel already created");
        }

        // Runs in every case: channel created, already present or creation failed.
        context.getMessageHandler().onSynchronizationCompleted();
    }

    /**
     * Sends a sync with no order, limit or direction.
     */
    public void synchronizeChannel(UUID channelId, Date syncDate) {
        synchronizeChannel(channelId, syncDate, null, null, null);
    }

    public void synchronizeChannel(UUID channelId, Date syncDate, String orderProperty, Integer limit, String direction) {
        AppLogger.debug("sending synchronizeMessage");
        JsonMessage msg = new JsonMessage();
        msg.setType(MessageType.SYNCHRONIZECHANNEL);
        SynchronizeChannelBody body = new SynchronizeChannelBody();
        // A date is printed in ISO 8601 with milliseconds and zone offset; a null date leaves the
        // field null.
        String dateTime = (syncDate != null) ? ISODateTimeFormat.dateTime().print(syncDate.getTime()) : null;
        AppLogger.debug("SyncDate for SynchronizeChannel is " + ((syncDate == null) ? "null" : "not null"));
        body.setLastSynchronizedDate(dateTime);
        // The order property is stored in the body's content type field and the direction in its
        // order field.
        body.setContentType(orderProperty);
        body.setLimit(limit);
        body.setOrder(direction);
        body.setChannelId(channelId);
        msg.setBody(JsonUtil.toJsonTree(body));
        sendMessage(msg);
    }

    public void synchronizeChannels(Date syncDate) {
        JsonMessage msg = new JsonMessage();
        msg.setType(MessageType.SYNCHRONIZECHANNELS);
        SynchronizeChannelsBody body = new SynchronizeChannelsBody();
        // Without a date, from is not set.
        if (syncDate != null) {
            body.setFrom(ISODateTimeFormat.dateTime().print(syncDate.getTime()));
        }
        msg.setBody(JsonUtil.toJsonTree(body));
        sendMessage(msg);
        AppLogger.debug("Sending synchronize Message");
    }

    public void synchronizeBlockedParticipants(Date date) {
        JsonMessage msg = new JsonMessage();
        msg.setType(MessageType.SYNCHRONIZEBLOCKPARTICIPANTMESSAGES);
        SynchronizeBlockParticipantMessageBody body = new SynchronizeBlockParticipantMessageBody();
        // As in synchronizeChannels, from is set only when a date is given.
        if (date != null) {
            body.setFrom(ISODateTimeFormat.dateTime().print(date.getTime()));
        }
        msg.setBody(JsonUtil.toJsonTree(body));
        sendMessage(msg);
    }

    /**
     * Carries an empty body; only the type tells the server what is requested.
     */
    public void synchronizeUserRemovedFromChannel() {
        JsonMessage msg = new JsonMessage();
        msg.setType(MessageType.SYNC_USER_REMOVED_FROM_CHANNEL);
        SynchronizeUserRemovedFromChannelBody body = new SynchronizeUserRemovedFromChannelBody();
        msg.setBody(JsonUtil.toJsonTree(body));
        sendMessage(msg);
    }

    public void modifyChannelNotifications(UUID channelId, boolean mute) {
        JsonMessage msg = new JsonMessage();
        msg.setType(MessageType.MODIFYCHANNELPARTICIPANTFLAGS);
        ModifiedChannelParticipantFlagsMessageBody body = new ModifiedChannelParticipantFlagsMessageBody();
        // Muting sends ["no-notifications"]; unmuting sends an empty flag array.
        String[] flags = mute ? new String[] {"no-notifications"} : new String[0];
        // The own participant must be in the repository to supply the user id.
        UUID userId = context.getParticipantRepository().getOwnParticipant().getParticipantId();

        body.setChannelId(channelId);
        body.setFlags(flags);
        body.setUserId(userId);
        msg.setBody(JsonUtil.toJsonTree(body));
        sendMessage(msg);
        AppLogger.debug("Sending mute channel message");
    }

    public void setDeviceNotificationsMuted(boolean mute) {
        JsonMessage msg = new JsonMessage();
        msg.setType(MessageType.MODIFYMUTEDEVICENOTIFICATIONSFLAG);
        MuteDeviceNotificationsFlagBody body = new MuteDeviceNotificationsFlagBody();
        body.setIsMuted(mute);
        msg.setBody(JsonUtil.toJsonTree(body));
        sendMessage(msg);
        AppLogger.debug("Sending muteDeviceNotificationsFlag message");
    }

    public void connectDevice(final UUID deviceId, final String secret, KantaConnectKeys deviceKeys) {
        // login with new device
        multiDeviceContext = createMultiDeviceContext(deviceKeys);
        // The device certificate is stored as bytes, then parsed and converted to PEM for
        // registration. On failure, only an error is logged and no login happens.
        if (!registerDevice(multiDeviceContext.getInstallationId(),
                crypto.certificateToPem(crypto.parseCertificate(multiDeviceContext.getUser().getParticipantKeys().getDeviceCertificate())))) {
            AppLogger.error("Cannot register device");
        } else {
            // The connect message is sent from the trigger's onCancel; it reads multiDeviceContext
            // at that time, so a later connectDevice call changes the installation id used.
            messenger.loginWithDevice(multiDeviceContext.getInstallationId(), deviceKeys, new Trigger() {
                @Override
                public void onCancel() {
                    sendConnectDeviceMessage(multiDeviceContext.getInstallationId(), deviceId, secret);
                }
            });
        }
    }

    /**
     * Forwards a block change for the initiator to the address book service.
     */
    public void notifyDeviceFlag(UUID initiator, boolean revoked) {
        connectHandler.onBlockChanged(initiator, revoked);
    }

    public void forwardChannelEvent(UUID channelId, String modifiedBy, TransientChannel channel, TransientParticipant newParticipant) {
        connectHandler.onChannelMessage(channelId, modifiedBy, channel, newParticipant);
    }

    /**
     * The initiator passed in is the new installation id. The secret and initiator are encrypted
     * to the other device's certificate, then the whole body is signed with the new device's keys,
     * not the user's keys.
     */
    private void sendConnectDeviceMessage(UUID initiator, UUID deviceId, String connectSecret) {
        JsonMessage msg = new JsonMessage();
        msg.setType(MessageType.CONNECTDEVICEMESSAGE);
        ConnectDeviceMessageBody body = new ConnectDeviceMessageBody();
        body.setDeviceId(deviceId);

        EncryptedConnectDeviceContents content = new EncryptedConnectDeviceContents();
        content.setConnectSecret(connectSecret);
        content.setInitiator(initiator);

        // encrypt message
        byte[] otherDeviceCert = participantService.getDeviceCertificate(deviceId);
        String json = JsonUtil.toJson(content);
        body.setEncryptedConnectDeviceContents(crypto.encryptToPem(otherDeviceCert, json.getBytes()));

        // sign message
        KeyPair keyPair = crypto.keyPairFromBytes(multiDeviceContext.getUser().getParticipantKeys().getDevicePrivateKey(),
                multiDeviceContext.getUser().getParticipantKeys().getDevicePublicKey());
        X509Certificate devCert = crypto.parseCertificate(multiDeviceContext.getUser().getParticipantKeys().getDeviceCertificate());
        // The JSON variable is reused: it now holds the full body, including the encrypted
        // contents, for signing.
        json = JsonUtil.toJsonTree(body).toString();
        msg.setBody(TextNode.valueOf(crypto.signCmsToPem(keyPair, devCert, json)));

        // send
        sendMessage(msg);
    }

    /**
     * The parameter shadows the field and holds the new device's keys. The user gets a random
     * installation id and only a device certificate and key pair, both encodings taken from the
     * same device key.
     */
    private MultiDeviceContext createMultiDeviceContext(KantaConnectKeys connectKeys) {
        MultiDeviceContext multiDeviceContext = new MultiDeviceContext();
        multiDeviceContext.setInstallationId(UUID.randomUUID());
        multiDeviceContext.setUser(new TransientParticipant());
        multiDeviceContext.getUser().setParticipantKeys(new TransientParticipantKeys());
        multiDeviceContext.getUser().getParticipantKeys().setDeviceCertificate(crypto.certificateToBytes(connectKeys.getDeviceCertificate()));
        multiDeviceContext.getUser().getParticipantKeys().setDevicePrivateKey(crypto.encodePrivateKey(connectKeys.getDeviceKey()));
        multiDeviceContext.getUser().getParticipantKeys().setDevicePublicKey(crypto.encodePublicKey(connectKeys.getDeviceKey()));
        return multiDeviceContext;
    }

    /**
     * Null until connectDevice has run.
     */
    public MultiDeviceContext getMultiDeviceContext() {
        return multiDeviceContext;
    }

    private ParticipantProvider getParticipantStore() {
        return context.getParticipantRepository();
    }

    /**
     * Getter for the executor.
     * @return Executor service.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Returns what the participant retriever's getParticipantRepository gives, typed as an
     * executor service.
     */
    public ExecutorService getServiceExecutor() {
        return participantService.getParticipantRepository();
    }

    public UUID getCurrentParticipantId() {
        // Null before setCurrentParticipant has been called.
        return currentParticipant == null ? null : currentParticipant.getParticipantId();
    }

    /**
     * Getter for callbacks.
     *
     * @return Callback repository.
     */
    public CallbackRegistry getCallbacks() {
        return callbacks;
    }

    /**
     * Decrypts a PEM body with the private key of the user.
     *
     * @param pem that is an encrypted body.
     * @return Message bytes in plaintext.
     */
    public byte[] encryptWithUserKey(String pem) {
        // decrypt with the user's private key
        byte[] privateKey = connectKeys.getUserKey().getPrivate().getEncoded();
        // Despite the method name, this decrypts: the CMS PEM is opened with the user's encoded
        // private key, which needs connectKeys.
        return crypto.decryptCms(pem, privateKey);
    }
}
