/*
 * Maps a chat channel to an ORMLite table stored through BroadcastingDao, with its UUID primary
 * key, key bytes, last message and read dates, type, status flags, and lazily loaded foreign
 * collections of messages and participant links. The public column-name constants are the names
 * the field annotations use, so queries can refer to the same columns. Channel identity rests on
 * the channel id: equals and getEntityId call methods on it, so it must be set before either is
 * used. The nested ChannelFlag enum translates between text flag names and enum values.
 */
package nl.cyradex.kanta.model;

import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.LazyForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.database.BroadcastingDao;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;

@DatabaseTable(daoClass = BroadcastingDao.class)
public class Channel extends KantaEntity implements Serializable
{
    public static final String LOGTAG = Channel.class.getCanonicalName();
    public static final String channelIdColumnName = "_id";
    public static final String channelKeyColumnName = "channelKey";
    public static final String channelTypeColumnName = "channel_type";
    public static final String isRemovedColumnName = "isRemoved";
    public static final String hasLeftChannelColumnName = "hasLeft";
    public static final String lastMessageDateColumnName = "lastMessageDate";
    public static final String lastReadDateColumnName = "lastReadDate";
    public static final String isVisisbleColumnName = "isVisible";
    public static final String isSilentColumnName = "isSilent";
    public static final String readOnlyColumnName = "readOnly";

    @DatabaseField(columnName = channelIdColumnName, id = true, canBeNull = false)
    private UUID channelId;

    /**
     * Stored as raw bytes in a byte-array column.
     */
    @DatabaseField(columnName = channelKeyColumnName, dataType = DataType.BYTE_ARRAY)
    private byte[] channelKey;

    @DatabaseField(columnName = lastMessageDateColumnName)
    private Date lastMessageDate;

    @DatabaseField(columnName = lastReadDateColumnName)
    private Date lastReadDate;

    /**
     * Stored by enum name; a stored name that matches no ChannelType constant is read back as
     * CONVERSATION instead of failing the load.
     */
    @DatabaseField(columnName = channelTypeColumnName, dataType = DataType.ENUM_STRING, unknownEnumName = "CONVERSATION")
    private ChannelType channelType;

    @DatabaseField(columnName = isRemovedColumnName, canBeNull = false)
    private boolean isRemoved;

    @DatabaseField(columnName = hasLeftChannelColumnName, canBeNull = false)
    private boolean hasLeft;

    @DatabaseField(columnName = isVisisbleColumnName, canBeNull = false)
    private boolean isVisible;

    @DatabaseField(columnName = isSilentColumnName, canBeNull = false)
    private boolean isSilent;

    @DatabaseField(columnName = readOnlyColumnName)
    private boolean readOnly;

    /**
     * ORMLite replaces these default empty lists with foreign collections when the channel is
     * loaded from the database.
     */
    @ForeignCollectionField
    private Collection<Message> messages = new ArrayList<Message>();

    @ForeignCollectionField
    private Collection<ParticipantChannel> participants = new ArrayList<ParticipantChannel>();

    /**
     * Each flag carries the text name used outside the app, such as "read-only" for READ_ONLY.
     */
    public enum ChannelFlag
    {
        READ_ONLY("read-only"), NO_NOTIFICATION("no-notifications"), ADMIN("admin");

        private String flagName;

        ChannelFlag(String flagName)
        {
            this.flagName = flagName;
        }

        public String getFlagName()
        {
            return this.flagName;
        }

        /**
         * Scans all constants for an exact, case-sensitive name match and returns null when none
         * matches, so "admin" yields ADMIN but "Admin" yields null.
         */
        public static ChannelFlag channelFlagForFlagName(String flagName)
        {
            for (ChannelFlag channelFlag : ChannelFlag.values())
            {
                if (channelFlag.getFlagName().equals(flagName))
                {
                    return channelFlag;
                }
            }
            return null;
        }
    }

    public UUID getChannelId()
    {
        return channelId;
    }

    public void setChannelId(UUID channelId)
    {
        this.channelId = channelId;
    }

    public byte[] getChannelKey()
    {
        return channelKey;
    }

    public void setChannelKey(byte[] channelKey)
    {
        this.channelKey = channelKey;
    }

    public Date getLastMessageDate()
    {
        return lastMessageDate;
    }

    public void setLastMessageDate(Date lastMessageDate)
    {
        this.lastMessageDate = lastMessageDate;
    }

    public boolean isRemoved()
    {
        return isRemoved;
    }

    public void setRemoved(boolean isRemoved)
    {
        this.isRemoved = isRemoved;
    }

    public boolean isHasLeft()
    {
        return hasLeft;
    }

    public void setHasLeft(boolean hasLeft)
    {
        this.hasLeft = hasLeft;
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public void setVisible(boolean isVisible)
    {
        this.isVisible = isVisible;
    }

    public Collection<Message> getMessages()
    {
        return messages;
    }

    public void setMessages(Collection<Message> messages)
    {
        this.messages = messages;
    }

    public Collection<ParticipantChannel> getParticipants()
    {
        return participants;
    }

    public void setParticipants(Collection<ParticipantChannel> participants)
    {
        this.participants = participants;
    }

    public void setSilent(boolean isSilent)
    {
        this.isSilent = isSilent;

    }

    public boolean isSilent()
    {
        return this.isSilent;
    }

    public ChannelType getChannelType()
    {
        return channelType;
    }

    public void setChannelType(ChannelType channelType)
    {
        this.channelType = channelType;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality compares only channel ids, so two channels with the same id are equal even if
        // every other field differs.
        if (o == null || !(o instanceof Channel))
        {
            return false;
        }
        else
        {
            return channelId.equals(((Channel) o).getChannelId());
        }
    }

    public boolean doesUserExistInChannel(UUID participantIdToFind)
    {
        // Returns early for an empty collection, which also covers the default ArrayList of a
        // channel not loaded from the database; the cast below expects the lazy collection that
        // ORMLite supplies.
        if (participants.size() == 0)
        {
            return false;
        }
        boolean doesUserExist = false;
        // The closeable iterator holds a database cursor, so it is closed after the loop, whether
        // a match ended the loop by break or the cursor ran out.
        CloseableIterator<ParticipantChannel> iterator = ((LazyForeignCollection<ParticipantChannel, ?>) participants).closeableIterator();
        while (iterator.hasNext())
        {
            ParticipantChannel participantChannel = iterator.next();
            // Links whose participant is missing are logged and skipped instead of stopping the
            // search.
            if (participantChannel.getParticipant() == null)
            {
                Log.e(Channel.class.getCanonicalName(), "ParticipantChannel has no participant for id: " + participantChannel.getId());
                continue;
            }
            UUID participantId = participantChannel.getParticipant().getParticipantId();
            if (participantId.equals(participantIdToFind))
            {
                doesUserExist = true;
                break;
            }
        }
        // A failure while closing is only logged; the search result is still returned.
        try
        {
            iterator.close();
        }
        catch (IOException e)
        {
            ErrorLogger.logError(LOGTAG, "Error closing cursor", e);
        }
        return doesUserExist;
    }

    public Date getLastReadDate()
    {
        return lastReadDate;
    }

    public void setLastReadDate(Date lastReadDate)
    {
        this.lastReadDate = lastReadDate;
    }

    /**
     * Carries over only the id, key and visibility; dates, type, flags and collections are not
     * part of the transient form.
     */
    public TransientChannel asTransientChannel()
    {
        TransientChannel transientChannel = new TransientChannel();
        transientChannel.setChannelId(this.getChannelId());
        transientChannel.setChannelKey(this.getChannelKey());
        transientChannel.setVisible(this.isVisible());
        return transientChannel;
    }

    @Override
    public String getEntityId()
    {
        return channelId.toString();
    }

    /**
     * Treats two null dates as equal and a null against a non-null date as different; participant
     * collections are compared with the collections' own equals.
     */
    public boolean areChannelContentsTheSame(Channel other)
    {
        boolean participantsAreTheSame = this.getParticipants().equals(other.getParticipants());
        boolean lastMessageDateTheSame = this.getLastMessageDate() != null ? this.getLastMessageDate().equals(other.getLastMessageDate()) : other.getLastMessageDate() == null;
        boolean lastReadDateTheSame = this.getLastReadDate() != null ? this.getLastReadDate().equals(other.getLastReadDate()) : other.getLastReadDate() == null;
        return lastMessageDateTheSame && lastReadDateTheSame && participantsAreTheSame;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
}
