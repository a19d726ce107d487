package nl.cyradex.kanta.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.callback.Finishable;
import nl.cyradex.kanta.connection.BroadcastRegistry;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.services.callbacks.IdentifiedCallback;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.MetadataMessage;
import nl.cyradex.kanta.model.MetadataMessageType;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.PhotoMessage;
import nl.cyradex.kanta.model.TextMessage;
import nl.cyradex.kanta.model.json.channel.message.UpdateUserInfoMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.messages.ServiceSubscriptionUpdateMessage;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.ConnectServiceProvider;

public class MessageManager {

    private static MessageManager instance;

    private static ObjectMapper objectMapper = new ObjectMapper();
    private static ObjectWriter objectWriter = objectMapper.writer();

    private static List<MessageType> notifyingMessageTypes = new ArrayList<MessageType>() {{
        add(MessageType.TEXT_MESSAGE);
        add(MessageType.PHOTO_MESSAGE);
        add(MessageType.METADATA_MESSAGE);
        add(MessageType.METADATA_TEXT_MESSAGE);
        add(MessageType.CHANNEL_SUBJECT);
    }};

    private HashMap<UUID, IdentifiedCallback> listeners = new HashMap<>();
    private UUID currentChannelId;
    private Dao<Message, UUID> messageDao;
    private String logTag = "KANTA " + this.getClass().getSimpleName();

    private int unreadCount = -1;

    private MessageManager() {
        messageDao = DatabaseHelper.getInstance().getMessageDao();
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public Message getLastMessage(Channel channel, boolean includeMetadataMessages) {
        Message message = null;
        try {
            QueryBuilder<Message, UUID> messageQuery = messageDao.queryBuilder();

            Where<Message, UUID> messageWhere = messageQuery
                    .where()
                    .eq("channel_id", channel);

            if (!includeMetadataMessages) {
                messageWhere
                        .and()
                            .ne("messageType", MessageType.METADATA_MESSAGE)
                    .and()
                            .ne("messageType", MessageType.CHANNEL_SUBJECT)
                    .and()
                            .ne("messageType", MessageType.METADATA_TEXT_MESSAGE);
            }

            messageQuery
                    .orderBy("date", false);

            PreparedQuery<Message> preparedQuery = messageQuery.prepare();

            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Failed fetching last message for channel", e);
        }
        return message;
    }

    public long countUnread(Channel channel) {
        long unreadCount = 0;
        try {
            Participant currentUser = ParticipantManager.getInstance().getCurrentUser();

            QueryBuilder<Message, UUID> messageQuery = messageDao.queryBuilder();
            Where<Message, UUID> messageWhere = messageQuery.where();

            messageWhere
                    .eq("channel_id", channel)
                    .and()
                    .ne("participant_id", currentUser);

            if (channel != null && channel.getLastReadDate() != null) {
                messageWhere.
                        and().
                        gt("date", channel.getLastReadDate());
            }

            unreadCount = messageQuery.countOf();
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Can't get number of unread messages", e);
        }
        return unreadCount;
    }

    public int getUnreadCount() {

        if (unreadCount == -1) {
            try {

                final Participant currentUser = ParticipantManager.getInstance().getCurrentUser();

                QueryBuilder<Message, UUID> messageQuery = messageDao.queryBuilder();
                Where<Message, UUID> messageWhere = null;

                int queryCount = 0;
                for (Channel channel : ChannelManager.getInstance().getAllChannels()) {
                    messageWhere = messageQuery.where();
                    messageWhere
                            .eq("channel_id", channel)
                            .and()
                            .ne("participant_id", currentUser);


                    if (channel.getLastReadDate() != null) {
                        messageWhere.and();
                        messageWhere.gt("date", channel.getLastReadDate());
                    }

                    long count = messageQuery.countOf();
                    queryCount += count;

                }

                this.unreadCount = queryCount;

            } catch (SQLException e) {

                ErrorLogger.logError(getClass().getName(), "Can't get number of unread messages", e);
                return 0;
            }
        }

        return unreadCount;
    }

    public List<Message> getMessages(UUID channelId) {
        List<Message> result = null;

        try {

            result = messageDao.query(buildMessagesQuery(channelId));
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", "Error while getting all messages", e);
        }
        return result;
    }

    public PreparedQuery<Message> buildMessagesQuery(UUID channelId) {
        PreparedQuery<Message> preparedQuery = null;
        try {

            QueryBuilder<Message, UUID> messageQuery = messageDao.queryBuilder();

            Where<Message, UUID> messageWhere = messageQuery.where();
            messageWhere.eq("channel_id", channelId);

            messageQuery
                    .orderBy("date", true).selectColumns(
                    "_id", "messageType", "channel_id", "participant_id", "date", "isReceivedFromServer", "textMessage","metaDataMessage");

            preparedQuery = messageQuery.prepare();

        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Error creating PreparedQuery for messages", e);
        }
        return preparedQuery;
    }

    public byte[] getPhotoMessage(UUID uuid) {
        byte[] photoMessage = null;
        try {
            String sqlQuery = "SELECT `photoMessage` FROM `message` WHERE _id = '" + uuid + "'";
            GenericRawResults<Object[]> rawResults = messageDao.queryRaw(sqlQuery, new DataType[]{DataType.BYTE_ARRAY});
            Object[] firstResult = rawResults.getFirstResult();
            if (firstResult.length > 0) {
                photoMessage = (byte[]) firstResult[0];
            }
        } catch (SQLException e) {
            ErrorLogger.logError(logTag, "Error while retrieving photoMessage", e);
        }
        return photoMessage;
    }

    public Message getMessageById(UUID id) {
        Message message = null;

        try {
            QueryBuilder<Message, UUID> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("_id", id);

            message = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Error fetching message by id", e);
        }

        return message;
    }

    public Message getChannelSubject(UUID channelId) {
        Message message = null;

        try {
            QueryBuilder<Message, UUID> queryBuilder = messageDao.queryBuilder();


            queryBuilder.
                    where().
                    eq("channel_id", channelId).
                    and().
                    eq("messageType", MessageType.CHANNEL_SUBJECT);

            queryBuilder.orderBy("date", false);

            message = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Error fetching message by id", e);
        }

        return message;
    }

    public List<Message> getLatestSubscriptionMessages() {
        List<Message> result = null;

        try {

            final Participant currentUser = ParticipantManager.getInstance().getCurrentUser();

            QueryBuilder<Message, UUID> queryBuilder = messageDao.queryBuilder();

            queryBuilder.
                    where().
                    eq("messageType", MessageType.SERVICE_SUBSCRIPTION_UPDATE).
                    and().
                    ne("participant_id", currentUser);

            queryBuilder.orderBy("date", false).selectColumns("channel_id", "date", "participant_id", "_id", "textMessage").groupBy("participant_id");

            result = queryBuilder.query();
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Error fetching message by id", e);
        }

        return result;
    }

    public TransientMessage sendTextMessage(String message, Channel channel, Participant participant) {
        TextMessage textMessage = new TextMessage();
        textMessage.setMessageId(UUID.randomUUID());
        textMessage.setTextMessage(message);
        textMessage.setChannel(channel);
        textMessage.setParticipant(participant);
        textMessage.setDate(nextMessageDate(channel));
        textMessage.setReceivedFromServer(false);
        saveMessage(textMessage);
        return textMessage.asTransientMessage();
    }

    public void sendUserInfoUpdate(Bitmap photo) {
        Participant currentUser = ParticipantManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            Log.d(logTag, "CurrentUser does not exist while trying to send UpdateUserInfoMessage");
        } else {

            UpdateUserInfoMessageBody body = new UpdateUserInfoMessageBody();
            body.setFirstName(currentUser.getFirstName());
            body.setFamilyName(currentUser.getFamilyName());
            body.setPhoto(BitmapUtil.toJpegBytes(photo));
            ConnectServiceProvider.getConnectService().updateUserInfo(body);
        }
    }

    public TransientMessage sendMetadataMessage(MetadataMessageType metadataMessageType, Channel channel, Participant participant) {
        MetadataMessage metadataMessage = new MetadataMessage();
        metadataMessage.setMessageId(UUID.randomUUID());
        metadataMessage.setMetadataMessage(metadataMessageType);
        metadataMessage.setTextMessage(participant.getParticipantId().toString());
        metadataMessage.setChannel(channel);
        metadataMessage.setParticipant(participant);
        metadataMessage.setDate(nextMessageDate(channel));
        metadataMessage.setReceivedFromServer(false);
        saveMessage(metadataMessage);
        return metadataMessage.asTransientMessage();
    }

    public TransientMessage sendPhotoMessage(Bitmap photo, Channel channel, Participant participant) {
        PhotoMessage photoMessage = new PhotoMessage();
        photoMessage.setMessageId(UUID.randomUUID());
        photoMessage.setPhotoMessage(BitmapUtil.toJpegBytes(photo));
        photoMessage.setChannel(channel);
        photoMessage.setParticipant(participant);
        photoMessage.setDate(nextMessageDate(channel));
        photoMessage.setReceivedFromServer(false);
        saveMessage(photoMessage);
        return photoMessage.asTransientMessage();
    }

    public TransientMessage sendChannelSubject(String subject, Channel channel, Participant participant) {
        TextMessage textMessage = new TextMessage();
        textMessage.setMessageId(UUID.randomUUID());
        textMessage.setTextMessage(subject);
        textMessage.setChannel(channel);
        textMessage.setParticipant(participant);
        textMessage.setMessageType(MessageType.CHANNEL_SUBJECT);
        textMessage.setDate(nextMessageDate(channel));
        textMessage.setReceivedFromServer(false);
        saveMessage(textMessage);
        return textMessage.asTransientMessage();
    }

    public void addMessageToChannel(Message message, Channel channel) {
        if (!channel.getMessages().contains(message)) {
            channel.getMessages().add(message);
            message.setChannel(channel);
            if (message.getMessageType() == MessageType.CHANNEL_SUBJECT) {
                Log.e(logTag,"Channel Subject is changed");
                Intent intent = new Intent("receive.channel.subject");
                intent.putExtra("channel.subject.intent.key", channel.getChannelId());
                LocalBroadcastManager.getInstance(KantaApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
            }
            BroadcastRegistry.getInstance(KantaApplication.getInstance()).sendBroadcast(channel.getChannelId(), message.getMessageType());
            incrementUnreadIfVisible(channel, message.getMessageType());
        }
    }

    private void incrementUnreadIfVisible(Channel channel, MessageType messageType) {
        boolean isNotifyingMessageType = notifyingMessageTypes.contains(messageType);
        boolean isVisibleChannel = channel.isVisible() && !channel.isHasLeft() && !channel.isRemoved();

        if (!channel.getChannelId().equals(currentChannelId) && isVisibleChannel && isNotifyingMessageType) {
            unreadCount++;

            broadcastNewMessage(channel);
        }
    }

    private void broadcastNewMessage(Channel channel) {
        Intent intent = new Intent("new.message.action");
        intent.putExtra("intent.channel.id.key", channel.getChannelId());
        LocalBroadcastManager.getInstance(KantaApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    // Keeps message dates in a channel strictly after the last stored message.
    private Date nextMessageDate(Channel channel) {
        Message lastMessage = getLastMessage(channel, true);
        Date now = new Date();
        Date date = now;
        if (lastMessage != null && lastMessage.getDate() != null) {
            date = lastMessage.getDate();
        }
        return (date.after(now)) ? new Date(date.getTime() + 1) : now;
    }

    public void addListener(IdentifiedCallback cb) {
        listeners.put(cb.getMessageId(), cb);
    }

    public void removeListener(UUID id) {
        IdentifiedCallback removedCallback = listeners.remove(id);
        if (removedCallback != null) {
            removedCallback.execute();
        }
    }

    public void saveMessage(Message message) {
        if (message.isReceivedFromServer()) {
            message.getChannel().getMessages().add(message);
        }
        try {
            messageDao.createIfNotExists(message);
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Error creating message", e);
        }
    }

    public void createMessageIfAbsent(Message message) {
        try {
            messageDao.createIfNotExists(message);
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Error creating message", e);
        }
    }

    public void updateMessage(Message message) {
        try {
            messageDao.update(message);
        } catch (SQLException e) {
            ErrorLogger.logError(getClass().getName(), "Error updating message", e);
        }
    }

    public boolean deleteMessage(Message message) {
        try {
            int deletedRows = messageDao.delete(message);
            if (deletedRows > 0) {
                return true;
            }
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", "Error deleting message", e);
        }

        return false;
    }

    public void refreshMessage(Message message) {
        try {
            messageDao.refresh(message);
        } catch (SQLException e) {
            ErrorLogger.logError(this.getClass().getCanonicalName(), "Can't refresh message", e);
        }
    }


    public void resendMessage(final Message message) {
        try {
            ConnectServiceProvider.getConnectService().sendMessage(message.asTransientMessage(), message.getChannel().asTransientChannel(), message.getParticipant().asTransientParticipant());
        } catch (KantaException e) {
            ErrorLogger.logError(logTag, "Exception thrown when sending message", e);
        }
    }

    public void decrementUnread(int numberToDecrement) {
        unreadCount = unreadCount - numberToDecrement;
    }

    public int markChannelRead(UUID channelId) {
        final Channel channel = ChannelManager.getInstance().getChannelById(channelId);
        final int numberToDecrement = (int) MessageManager.getInstance().countUnread(channel);

        final int total = MessageManager.getInstance().getUnreadCount();
        final int remaining = total - numberToDecrement;

        MessageManager.getInstance().decrementUnread(numberToDecrement);
        KantaApplication.runWhenConnected(new Finishable() {
            @Override
            public void onFinished() {
                ConnectServiceProvider.getConnectService().updateUnreadCount(remaining);
            }
        });

        return remaining;
    }

    public void setCurrentChannel(UUID channelId) {
        currentChannelId = channelId;
    }

    public UUID sendServiceSubscription() {
        Log.d(logTag, "Sending ServiceSubscriptionMessage");
        UUID messageId = null;
        final ServiceSubscriptionUpdateMessage serviceSubscriptionUpdateMessage = new ServiceSubscriptionUpdateMessage();
        serviceSubscriptionUpdateMessage.addServiceSubscriptionIds(ServiceRequestManager.getInstance().getAllAddressBookIds());

        String messageBodyJson = null;
        try {
            messageBodyJson = objectMapper.writeValueAsString(serviceSubscriptionUpdateMessage);
        } catch (JsonProcessingException e) {
            ErrorLogger.logError(logTag, "Error @sendSubscriptionServiceMessage method: " + e.getMessage(), e);
            return null;
        }
        final Participant currentUser = ParticipantManager.getInstance().getCurrentUser();

        final TransientMessage message = new TransientMessage();
        message.setConstructionTime(new Date());
        message.setContentType(MessageType.SERVICE_SUBSCRIPTION_UPDATE.getContentTypes().get(0));
        messageId = UUID.randomUUID();
        message.setMessageId(messageId);
        message.setContent(messageBodyJson.getBytes());

        if (currentUser.getMetaChannel() != null) {
            try {
                ConnectServiceProvider.getConnectService().sendMessage(message, currentUser.getMetaChannel().asTransientChannel(), currentUser.asTransientParticipant());
            } catch (KantaException e) {
                ErrorLogger.logError(logTag, "Exception thrown when sending message", e);
            }
        } else {
            messageId = null;
            Log.d(logTag, "MetaChannel does not exist when sending ServiceSubscriptionUpdate message");
        }
        return messageId;

    }

}
