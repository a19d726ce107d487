/*
 * Gives access to Channel records: reads them through the ORMLite DAO with visibility filters or
 * raw SQL joins, writes them back, and hands leave, remove, create and add-participant requests to
 * the connect service instead of changing rows directly. It is a lazily built singleton. It holds
 * the DAOs, a map of ChannelCallbacks keyed by UUID that createChannelWithParticipants fills and
 * takeCallback or removeCallback empties, and a main-thread Handler for markChannelRead. DAO
 * failures are logged and turned into null, false or a no-op, so callers must check results for
 * null.
 */
package nl.cyradex.kanta.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.channel.ChannelActivity;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.services.callbacks.ChannelCallback;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.util.ConnectServiceProvider;

public class ChannelManager {

    private HashMap<UUID, ArrayList<UUID>> channelParticipants;
    private static final int SINGLE_PARTICIPANT_COUNT = 1;
    private static final int DIRECT_CHANNEL_SIZE = 2;
    private static ChannelManager instance = null;
    private String logTag = "KANTA " + getClass().getSimpleName();
    private Dao<Channel, UUID> channelDao;
    private Dao<Participant, UUID> participantDao;
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Pending callbacks keyed by callback id, which createChannelWithParticipants sets to the new
     * channel id when the caller gave none; entries leave only through takeCallback or
     * removeCallback.
     */
    private HashMap<UUID, ChannelCallback> callbacks;

    private Handler handler;

    private ChannelManager() {
        this.channelDao = DatabaseHelper.getInstance().getChannelDao();
        this.participantDao = DatabaseHelper.getInstance().getParticipantDao();
        this.callbacks = new HashMap<UUID, ChannelCallback>();
        this.channelParticipants = new HashMap<UUID, ArrayList<UUID>>();
        // The first getInstance call may come from a background task, so the handler is bound to
        // the main Looper; markChannelRead work runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static ChannelManager getInstance() {
        // The first call builds the instance and fetches both DAOs from DatabaseHelper, so the
        // database helper must be usable by then.
        if (instance == null) {
            instance = new ChannelManager();
        }

        return instance;
    }

    public List<Channel> getAllChannels() {
        List<Channel> allChannels = null;

        try {
            // On SQLException the result stays null rather than becoming an empty list, so callers
            // must check for null.
            allChannels = this.channelDao.query(this.buildVisibleChannelQuery());
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", "Error while getting al channels", e);
        }

        return allChannels;
    }

    public List<Channel> getActiveChannels() {
        List<Channel> allChannels = null;

        try {
            // Same as getAllChannels, except that channels the user has left are also dropped;
            // null on failure.
            allChannels = this.channelDao.query(this.buildActiveChannelQuery());
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", "Error while getting al channels", e);
        }

        return allChannels;
    }

    /**
     * The eq calls are chained with and(), so a row must be visible, not removed and not left;
     * rows come newest lastMessageDate first. Null comes back if preparing fails.
     */
    private PreparedQuery<Channel> buildActiveChannelQuery() {
        PreparedQuery<Channel> query = null;
        try {
            QueryBuilder<Channel, UUID> queryBuilder = this.channelDao.queryBuilder();
            queryBuilder.orderBy("lastMessageDate", false);

            Where<Channel, UUID> where = queryBuilder.where();
            where.eq("isVisible", true);
            where.and();
            where.eq("isRemoved", false);
            where.and();
            where.eq("hasLeft", false);

            query = queryBuilder.prepare();
        } catch (SQLException e) {
            ErrorLogger.logError(this.getClass().getName(), "Error creating PreparedQuery for channel", e);
        }

        return query;
    }

    /**
     * Public and used by getAllChannels; unlike the active query it keeps channels with hasLeft
     * set, so left but not removed channels still show.
     */
    public PreparedQuery<Channel> buildVisibleChannelQuery() {
        PreparedQuery<Channel> query = null;
        try {
            QueryBuilder<Channel, UUID> queryBuilder = this.channelDao.queryBuilder();
            queryBuilder.orderBy("lastMessageDate", false);

            Where<Channel, UUID> where = queryBuilder.where();
            where.eq("isVisible", true);
            where.and();
            where.eq("isRemoved", false);

            query = queryBuilder.prepare();
        } catch (SQLException e) {
            ErrorLogger.logError(this.getClass().getName(), "Error creating PreparedQuery for channel", e);
        }

        return query;
    }

    public Channel getChannelById(UUID channelId) {
        // A null id is only logged; the query still runs, comparing _id with null.
        if (channelId == null) {
            Log.e(getClass().getCanonicalName(), "channelId may not be null");
        }

        Channel channel = null;
        try {
            QueryBuilder<Channel, UUID> queryBuilder = this.channelDao.queryBuilder();
            queryBuilder.where().eq("_id", channelId);

            // queryForFirst gives null when no row matches, so an unknown id yields null here.
            channel = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            ErrorLogger.logError(this.getClass().getName(), "Error fetching channel by id", e);
        }

        return channel;
    }

    /**
     * Looks for a visible, not removed channel with exactly two members, one of them the given
     * participant, and returns the first match's id or null. Nothing here checks who the second
     * member is.
     */
    public UUID getDirectChannelIdWith(UUID participantId) {

        UUID result = null;

        try {

            GenericRawResults<String[]> rawResults;
            StringBuilder query = new StringBuilder();
            query.append("SELECT channelAlias._id ");
            query.append("FROM channel as channelAlias ");
            query.append("INNER JOIN participantchannel ON channelAlias._id = participantchannel.channel_id ");
            query.append("INNER JOIN participant ON participantchannel.participant_id = participant._id ");
            query.append("WHERE channelAlias.isRemoved = 0 ");
            query.append("AND channelAlias.isVisible = 1 ");
            query.append("AND participant._id = ? ");
            // This subquery counts all members of each candidate channel; requiring 2, the same
            // size as DIRECT_CHANNEL_SIZE, leaves out group and single-member channels.
            query.append("AND (select count(*) from participantchannel as pc where pc.channel_id = channelAlias._id ) = 2 ");

            // The participant id is bound to the ? placeholder, not pasted into the SQL text.
            rawResults = this.participantDao.queryRaw(query.toString(), participantId.toString());
            String[] singleResult = rawResults.getFirstResult();

            if (singleResult != null) {
                result = UUID.fromString(singleResult[0]);
            }

        } catch (SQLException e) {
            ErrorLogger.logError(this.getClass().getName(), "Error fetching channel by id", e);
        }

        return result;
    }


    public void updateChannel(Channel channel) {
        try {
            this.channelDao.update(channel);
        } catch (SQLException e) {
            ErrorLogger.logError(this.getClass().getName(), "Error updating channel", e);
        }
    }

    public void createChannel(Channel channel) {
        try {
            this.channelDao.create(channel);
        } catch (SQLException e) {
            ErrorLogger.logError(this.getClass().getName(), "Error create channel", e);
        }
    }

    public void createOrUpdateChannel(Channel channel) {
        try {
            this.channelDao.createOrUpdate(channel);
        } catch (SQLException e) {
            ErrorLogger.logError(this.getClass().getName(), "Error creating or updating channel", e);
        }
    }

    public boolean isParticipantInChannel(UUID participantId, UUID channelId) {

        boolean result = false;
        try {

            GenericRawResults<String[]> rawResults;
            StringBuilder query = new StringBuilder();
            query.append("SELECT participant_id from participantchannel as pc ");
            query.append("where pc.channel_id = ? and pc.participant_id= ?");
            // Arguments are bound in placeholder order, channel first, then participant; any
            // returned row means membership.
            rawResults = this.participantDao.queryRaw(query.toString(), channelId.toString(), participantId.toString());
            String[] singleResult;
            singleResult = rawResults.getFirstResult();
            // Closing after getFirstResult frees the cursor; the String[] already returned stays
            // usable. IOException from close is caught with SQLException, and either yields false.
            rawResults.close();
            result = singleResult != null;
        } catch (SQLException | IOException e) {
            ErrorLogger.logError(this.getClass().getName(), "Error fetching channel by id", e);
        }

        return result;
    }

    // region participants

    public Participant getOtherParticipant(Channel channel) {

        // Only a channel with exactly two members has an "other" participant; any other count
        // returns null.
        int participantCount = channel.getParticipants().toArray().length;
        Participant otherParticipant = null;

        if (participantCount == DIRECT_CHANNEL_SIZE) {

            // check which one is the current participant, and get the other participant
            for (ParticipantChannel pc : channel.getParticipants()) {
                // An entry that is not the current user replaces otherParticipant, while the
                // current user's entry keeps the prior value. Example: members [me, Ann] in either
                // order end with Ann. If neither entry matches the current user, the last one
                // iterated wins.
                otherParticipant = pc.getParticipant().getParticipantId().equals(ParticipantManager.getInstance().getCurrentUserId()) ? otherParticipant : pc.getParticipant();
            }
        }

        return otherParticipant;
    }
    //endregion

    public void registerCallback(ChannelCallback callback) {
        // A callback whose id is already registered replaces the earlier one.
        this.callbacks.put(callback.getCallbackId(), callback);
    }

    public ChannelCallback takeCallback(UUID id) {
        // Unlike removeCallback, returns the removed callback, so one taker can deliver it exactly
        // once.
        return this.callbacks.remove(id);
    }

    public void removeCallback(UUID id) {
        this.callbacks.remove(id);
    }

    public void refreshChannel(Channel channel) {
        try {
            this.channelDao.refresh(channel);
        } catch (SQLException e) {
            ErrorLogger.logError("KANTA-CONNECT", "Error while refreshing channel", e);
        }
    }

    public void leaveChannel(UUID channelId) {
        // Leaves through the connect service with leave true and sync true; the local row is not
        // changed here.
        sendChannelUpdate(this.getChannelById(channelId), true);
    }

    public void removeChannel(UUID channelId) {
        this.removeOrLeaveChannel(channelId, true);
    }

    public void removeOrLeaveChannel(UUID channelId, boolean sync) {
        Channel channel = this.getChannelById(channelId);

        // a channel that has not been left yet goes through the connect service, else it is only marked as removed
        if (!channel.isHasLeft()) {
            sendChannelUpdate(channel, false, sync);
        } else {
            // A channel already left has nothing to tell the service, so only the local flag is
            // set; buildVisibleChannelQuery then stops returning it.
            channel.setRemoved(true);
            this.updateChannel(channel);
        }
    }

    private void sendChannelUpdate(Channel channel, boolean leave, boolean sync) {
        ConnectServiceProvider.getConnectService().leaveChannel(channel.asTransientChannel(), leave, sync);
    }

    private void sendChannelUpdate(Channel channel, boolean leave) {
        // The two-argument form always asks for sync.
        this.sendChannelUpdate(channel, leave, true);
    }

    public void createChannelWithParticipants(List<UUID> participants, ChannelType channelType, ChannelCallback channelCallback) {
        this.createChannelWithParticipants(participants, channelType, true, channelCallback);
    }

    public void createChannelWithParticipants(List<UUID> participants, ChannelType channelType, boolean sync, ChannelCallback channelCallback) {
        // The current user is appended to the caller's list, so the list must be mutable (a
        // fixed-size or singleton list throws UnsupportedOperationException) and the caller sees
        // the added entry afterwards.
        participants.add(ParticipantManager.getInstance().getCurrentUser().getParticipantId());

        try {
            // The connect service returns the new channel id right away; the callback is
            // registered only after this call succeeds, so a KantaException leaves no callback
            // behind.
            UUID channelId = ConnectServiceProvider.getConnectService().createChannel(participants.toArray(new UUID[participants.size()]), sync, channelType.getValue(), null);
            if (channelCallback != null) {

                // an already set callbackId is kept
                if (channelCallback.getCallbackId() == null) {
                    channelCallback.setCallbackId(channelId);
                }

                ChannelManager.getInstance().registerCallback(channelCallback);
            }
        } catch (KantaException e) {
            ErrorLogger.logError(this.logTag, "Error creating channel", e);
        }
    }

    public void addParticipants(List<UUID> participants, UUID channelId) {
        Channel channel = this.getChannelById(channelId);

        if (channel != null) {
        	// An empty UUID[0] lets toArray allocate an array of the right size.
        	ConnectServiceProvider.getConnectService().addParticipantsDefault(channel.asTransientChannel(), participants.toArray(new UUID[0]));
        } else {
        	ErrorLogger.logError(this.logTag, "Trying to add participants to unknown channel");
        }
    }

    public String getChannelTitle(Channel channel, Context context) {
        String title = "";
        // Titles by member count: 2 gives the other participant's display name, or "" if none is
        // found; 1 gives the empty-conversation text; more than 2 gives the group text; 0 leaves
        // "".
        if (channel.getParticipants().size() == 2) {
            Participant otherParticipant = ChannelManager.getInstance().getOtherParticipant(channel);

            if (otherParticipant != null) {
                title = otherParticipant.getDisplayName();
            }
        } else if (channel.getParticipants().size() == 1) {
            title = context.getResources().getString(R.string.fragment_channels_empty_conversation);
        } else if (channel.getParticipants().size() > 2) {
            title = context.getResources().getString(R.string.fragment_channels_group);
        }

        return title;
    }

    public void updateLastMessageDate(Date messageDate, UUID channelId) {

        Channel channel = this.getChannelById(channelId);
        if (channel == null) {
            Log.e(this.logTag, "Can't update the lastMessageDate of an unknown channel");
        } else {
            // check if the message is the last one. It could be that a message with an earlier date is arriving later.
            if (channel.getLastMessageDate() == null || (messageDate.getTime() > channel.getLastMessageDate().getTime())) {
                channel.setLastMessageDate(messageDate);
            }

            // The row is written back even when the date was not changed.
            ChannelManager.getInstance().updateChannel(channel);
        }
    }


    public void openChannel(UUID channelId, Context context) {
        Intent channelIntent = new Intent(context, ChannelActivity.class);
        // The UUID goes in as a Serializable extra under this key, so the activity must read it
        // with the same key.
        channelIntent.putExtra("intent.channel.id.key", channelId);
        context.startActivity(channelIntent);
    }

    public void markChannelRead(final UUID channelId) {
        // Returns before the read date is written; the runnable re-reads the channel by id so it
        // works on the row as it is when the post runs.
        this.handler.post(new Runnable() {

            @Override
            public void run() {

                Channel channel = ChannelManager.getInstance().getChannelById(channelId);
                if (channel != null) {
                    Message lastMessage = MessageManager.getInstance().getLastMessage(channel, true);
                    if (lastMessage != null) {

                        // The read marker becomes the newest message's date; a channel with no
                        // messages is left untouched.
                        channel.setLastReadDate(lastMessage.getDate());
                        ChannelManager.getInstance().updateChannel(channel);
                    }
                }
            }
        });
    }
}
