/*
 * Android service that wraps one KantaConnectClient and exposes it to the app through a local
 * binder. Callers bind, call initConnection to create the client, and then call login to record
 * the current participant id. Most other methods forward to the client with that stored id as the
 * acting user. Until initConnection runs the client field is null, so any forwarding call would
 * throw NullPointerException, and until login stores an id the value passed along is null.
 */
package nl.cyradex.kanta;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.json.ChannelContextContents;
import nl.cyradex.kanta.model.json.RegisterNotificationBody;
import nl.cyradex.kanta.model.json.channel.message.UpdateUserInfoMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;

public class KantaConnectService extends Service {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so the
     * teardown of an old instance does not unset a newer one.
     */
    public static KantaConnectService instance;

    private KantaConnectClient connection;

    /**
     * The acting user for every forwarding call; assigned in login from the own participant.
     */
    private UUID participantId;

    private UUID installationId;

    @Override
    public void onCreate() {
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
        // The client is told to disconnect only when both a client and a logged-in participant
        // exist.
        if (this.connection != null && this.participantId != null)
            this.connection.disconnect(participantId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; KantaApplication
        // starts it with startService, so it stays alive independently of binding.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and every one of them hands back this same service
        // object to in-process callers.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public KantaConnectService getService() {
            // Return this instance so clients can call public methods
            return KantaConnectService.this;
        }
    }

    /**
     * Replaces any previous client; KantaApplication calls this on every bind, before login.
     */
    public void initConnection(KantaConfig connectConfig) {
        connection = new KantaConnectClient(connectConfig);
    }

    public TransientParticipantKeys getKeys() throws KantaException{
        return connection.generateKeys();
    }

    public UUID registerUser(UUID participantId, String userName, String deviceId, byte[] publicKey,
                    TransientParticipantKeys keys) throws KantaException {
        Log.d(AppConstants.CONNECT_LOG_TAG, "Starting Registration");
        // Uses the participant id passed in, not the stored field, and returns the id the client
        // reports.
        UUID registeredId = connection.registerUser(deviceId, userName, publicKey, participantId, keys);
        return registeredId;
    }

    public void login(KantaClientSettings connectionHandler) {
        TransientParticipant currentParticipant = connectionHandler.getParticipantRepository().getOwnParticipant();
        if (currentParticipant != null) {
            Log.d(AppConstants.CONNECT_LOG_TAG, "Starting websocket connection for user: " + currentParticipant.getParticipantId());
            // The id is stored before syncParticipant, so forwarding calls made after login carry
            // it; with no own participant, nothing is stored and the previous id stays.
            participantId = currentParticipant.getParticipantId();
            KantaConnectService.this.connection.syncParticipant(connectionHandler, currentParticipant);
            installationId = currentParticipant.getInstallationId();
        } else {
            Log.e(AppConstants.CONNECT_LOG_TAG, "Trying to login while there is no user registered yet.");
        }
    }

    public void connect(UUID participantId, String token, KantaConnectKeys keys, KantaClientSettings connectionHandler) {
        connection.connect(participantId, token, keys, connectionHandler);
    }

    public void sendMessage(TransientMessage message, TransientChannel channel, TransientParticipant participant) throws KantaException {
        connection.sendMessage(message, channel, participant);
    }

    public void updateUserInfo(UpdateUserInfoMessageBody updateUserInfoMessageBody) {
        connection.updateUserInfo(participantId, updateUserInfoMessageBody);
    }

    public void updateUnreadCount(int unreadCount) {
        connection.updateUnreadCount(participantId, unreadCount);
    }

    public void addParticipants(TransientChannel channel, UUID[] members, boolean admin) {
        connection.addParticipants(participantId, channel, members, admin);
    }

    public void addParticipantsDefault(TransientChannel channel, UUID[] members) {
        connection.addParticipantsDefault(participantId, channel, members);
    }

    public boolean participantExists(UUID opponentUuid) throws KantaException {
        return connection.participantExists(participantId, opponentUuid);
    }

    public UUID createChannel(UUID[] members, boolean currentParticipantAdmin, String title,
                              ChannelContextContents contextContents) throws KantaException {
        return connection.createChannel(participantId, members, currentParticipantAdmin, title, false, contextContents);
    }

    public void updateChannelContext(ChannelContextContents newContext, TransientChannel channel, UUID oldParticipantId) {
        connection.updateChannelContext(participantId, newContext, channel, oldParticipantId);
    }

    public void leaveChannel(TransientChannel channel, boolean isAdmin, boolean isStudy) {
        connection.leaveChannel(participantId, channel, isAdmin, isStudy);
    }

    public void leaveChannelQuietly(TransientChannel channel, boolean isAdmin) {
        connection.leaveChannelQuietly(participantId, channel, isAdmin);
    }

    public void scanParticipant(UUID participantId) {
        // The parameter shadows the field here: this.participantId is the acting user and the
        // argument is the participant scanned.
        connection.scanParticipant(this.participantId, participantId);
    }

    public void blockParticipant(UUID participantId, boolean block) {
        // As in scanParticipant, the field is the user doing the blocking and the argument is the
        // participant affected.
        connection.blockParticipant(this.participantId, participantId, block);
    }

    public void registerNotifications(RegisterNotificationBody registerNotificationBody) {
        connection.registerNotifications(participantId, registerNotificationBody);
    }

    public void muteDeviceNotifications(boolean mute) {
        connection.muteDeviceNotifications(participantId, mute);
    }

    public void sendChannelUpdateWithDate(UUID channelId, Date lastSyncDate, String eTag, Integer count, String mimeType) {
        connection.sendChannelUpdateWithDate(participantId, channelId, lastSyncDate, eTag, count, mimeType);
    }

    public void sendChannelUpdate(UUID channelId, String eTag, Integer count, String mimeType) {
        // A null sync date is passed through unchanged; the client decides what it means.
        sendChannelUpdateWithDate(channelId, null, eTag, count, mimeType);
    }

    public void synchronizeChannel(Date lastSyncTimestamp) {
        connection.synchronizeChannel(participantId, lastSyncTimestamp);
    }

    public void synchronizeChannel() {
        // The null timestamp is passed to the client as is, like synchronizeChannelsDefault below.
        synchronizeChannel((Date) null);
    }

    public void synchronizeChannelsFrom(Date lastSyncTimestamp) {
        connection.synchronizeChannelsFrom(participantId, lastSyncTimestamp);
    }

    public void synchronizeChannelsDefault() {
        synchronizeChannelsFrom((Date) null);
    }

    public void syncUserRemovedFromChannel() {
        connection.syncUserRemovedFromChannel(participantId);
    }

    public TransientParticipant getParticipant(UUID participantId) throws KantaException {
        // Uses fetchParticipant on the client, while getParticipantByUuid below uses
        // getParticipant; both act as the stored user.
        return connection.fetchParticipant(this.participantId, participantId);
    }

    public TransientParticipant getParticipantByUuid(UUID participantUuid) throws KantaException {
        return connection.getParticipant(participantId, participantUuid);
    }

    public void muteChannel(UUID threadId, boolean mute) {
        connection.muteChannel(participantId, threadId, mute);
    }

    public void connectService(UUID channelId, boolean hideNext) {
        connection.connectService(this.participantId, channelId, hideNext);
    }

    public void connectServiceForChannel(UUID channelId, String metaData, TransientChannel threadData,
                                         TransientParticipant participantData) {
        connection.connectServiceForChannel(participantId, channelId, metaData, threadData, participantData);
    }

    public boolean isWebsocketConnected() {
        // The client is asked whether the stored participant is logged in; the service keeps no
        // flag of its own.
        return connection.isUserLoggedIn(participantId);
    }

}
