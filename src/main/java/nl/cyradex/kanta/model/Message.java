/*
 * Persists one chat message through ORMLite, keyed by a UUID and linked to its Channel and
 * Participant rows, which the ORM reloads on read because of foreignAutoRefresh. The MessageType
 * value decides which payload field carries the content: textMessage, photoMessage or
 * metadataMessage. asTransientMessage turns a stored message into a TransientMessage by first
 * copying id, date and the type's first content type, then filling the content bytes for that
 * type. Equality and hash code rest on messageId alone, while ordering uses the date, so a message
 * needs its id set before equals is called on it.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.KantaConnectService;
import nl.cyradex.kanta.database.BroadcastingDao;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;

/**
 * ORMLite's DaoManager instantiates BroadcastingDao, not its default DAO, for this table.
 */
@DatabaseTable(daoClass = BroadcastingDao.class)
public class Message extends KantaEntity implements Serializable, Comparable {

	/**
	 * Column names shared with query code; changing one renames the stored column and breaks rows
	 * already saved under the old name.
	 */
	public static final String messageIdColumnName = "_id";
	public static final String channelColumnName = "channel_id";
	public static final String isReceivedFromServerColumnName = "isReceivedFromServer";
	public static final String dateColumnName = "date";
	public static final String messageTypeColumnName = "messageType";
	/**
	 * The textMessage field has no explicit columnName, so ORMLite uses the field name, which
	 * matches this constant.
	 */
	public static final String textMessageColumnName = "textMessage";
	public static final String participantColumnName = "participant_id";

	/**
	 * UUID primary key; canBeNull=false makes an insert without an id fail.
	 */
	@DatabaseField(canBeNull = false, id = true, columnName = messageIdColumnName, dataType = DataType.UUID)
	private UUID messageId;

	/**
	 * Stored as the channel's id; foreignAutoRefresh makes ORMLite load the full Channel row
	 * whenever a Message is read.
	 */
	@DatabaseField(columnName = channelColumnName, foreign = true, foreignAutoRefresh = true)
	private Channel channel;

	@DatabaseField(columnName = dateColumnName)
	private Date date;

	/**
	 * ENUM_INTEGER stores the ordinal, so reordering or inserting MessageType constants changes
	 * the meaning of rows already saved.
	 */
	@DatabaseField(columnName = messageTypeColumnName, dataType = DataType.ENUM_INTEGER)
	private MessageType messageType;

	@DatabaseField(columnName = isReceivedFromServerColumnName)
	private boolean isReceivedFromServer;

	@DatabaseField
	private String textMessage;

	/**
	 * Raw image bytes stored as a BLOB; only used for PHOTO_MESSAGE.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] photoMessage;

	@DatabaseField(columnName = participantColumnName, foreign = true, foreignAutoRefresh = true)
	private Participant participant;

	/**
	 * No dataType is given, so ORMLite stores the enum by its name; renaming a MetadataMessageType
	 * constant leaves old rows unreadable.
	 */
	@DatabaseField
	private MetadataMessageType metadataMessage;

	public Message() {
		super();
	}

	/**
	 * Fixes the type at construction; MetadataMessage relies on this to preset METADATA_MESSAGE.
	 */
	public Message(MessageType type) {
		super();
		setMessageType(type);
	}

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isReceivedFromServer() {
		return isReceivedFromServer;
	}

	public void setReceivedFromServer(boolean isReceivedFromServer) {
		this.isReceivedFromServer = isReceivedFromServer;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getTextMessage() {
		return textMessage;
	}

	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
	}

	public byte[] getPhotoMessage() {
		return photoMessage;
	}

	public void setPhotoMessage(byte[] photoMessage) {
		this.photoMessage = photoMessage;
	}

	public Participant getParticipant() {
		return participant;
	}

	public void setParticipant(Participant participant) {
		this.participant = participant;
	}

	public MetadataMessageType getMetadataMessage() {
		return metadataMessage;
	}

	public void setMetadataMessage(MetadataMessageType metadataMessage) {
		this.metadataMessage = metadataMessage;
	}

	@Override
	public boolean equals(Object object) {
		// Compares ids only; this message's id must be non-null, while a null id on the other side
		// simply yields false.
		if (object != null && object instanceof Message) {
			return this.messageId.equals(((Message) object).getMessageId());
		} else
			return false;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, so hashing an unsaved message does not throw.
		return messageId == null ? 0 : messageId.hashCode();
	}

	/**
	 * Builds the common envelope; messageType must be set and its content type list non-empty.
	 */
	private TransientMessage asTransientMessageWithoutContent() {
		TransientMessage transientMessage = new TransientMessage();
		transientMessage.setMessageId(getMessageId());
		transientMessage.setConstructionTime(getDate());
		transientMessage.setContentType(getMessageType().getContentTypes().get(0));
		return transientMessage;
	}

	public TransientMessage asTransientMessage() {
		TransientMessage transientMessage = asTransientMessageWithoutContent();
		// messageType must be set, since switching on a null enum throws NullPointerException.
		switch (messageType) {
			case TEXT_MESSAGE:
			case CHANNEL_SUBJECT:
			case METADATA_TEXT_MESSAGE:
				transientMessage.setContentType(getMessageType().getContentTypes().get(0));
				// Text is encoded as UTF-8 and must be non-null here.
				transientMessage.setContent(getTextMessage().getBytes(KantaConnectService.UTF8));
				break;
			case PHOTO_MESSAGE:
				// image/jpg is also the first entry of PHOTO_MESSAGE's list, so this matches the
				// envelope value.
				transientMessage.setContentType("image/jpg");
				transientMessage.setContent(getPhotoMessage());
				break;
			case METADATA_MESSAGE:
				transientMessage.setContentType(MessageType.METADATA_MESSAGE.getContentTypes().get(0));
				// The event name, for example "kanta.channel.event.entered.channel" for
				// DID_ENTER_MESSAGE, is sent as UTF-8 bytes.
				transientMessage.setContent(getMetadataMessage().getEventName().getBytes(KantaConnectService.UTF8));
				break;
			case UPDATE_USERINFO_MESSAGE:
				transientMessage.setContentType(MessageType.UPDATE_USERINFO_MESSAGE.getContentTypes().get(0));
				transientMessage.setContent(getTextMessage().getBytes(KantaConnectService.UTF8));
				break;
			// This type and those below set no content, so the result carries only id,
			// construction time and the type's first content type.
			case BUSINESSCARD_REQUEST_MESSAGE:
				break;
			case BUSINESSCARD_RESULT_MESSAGE:
				break;
			case PROFILE_REQUEST_MESSAGE:
				break;
			case PROFILE_FORM_MESSAGE:
				break;
			case PROFILE_UPDATE:
			case PROFILE_UPDATE_RESULT:
				break;
			case SEARCH_USERS_QUERY:
				break;
			case SEARCH_USERS_RESULT:
				break;
			case SERVICE_SUBSCRIPTION_UPDATE:
				break;
			case FAILED_REQUEST_RESPONSE_MESSAGE:
				break;
			case STATUS_LOCATION_UPDATE:
			case STATUS_LOCATION_UPDATE_RESULT:
				break;
		}
		return transientMessage;
	}

	@Override
	public String getEntityId() {
		// Requires a non-null messageId.
		return messageId.toString();
	}

	/**
	 * Orders by date, oldest first. Returns 0 when either date is null or the other object is not a
	 * Message, so such entries compare equal to anything.
	 */
	@Override
	public int compareTo(Object another) {
		if (another instanceof Message && this.date != null && ((Message) another).date != null) {
			return this.date.compareTo(((Message) another).date);
		} else {
			return 0;
		}
	}
}
