/*
 * Persists a user or service participant through ORMLite, with foreign links to keys, images, a
 * meta channel, a query channel and a user block, plus lazily loaded channel memberships and
 * service flags. Participants move to and from the connection layer through asTransientParticipant
 * and fromTransientParticipant, which copy only identity, name, status, note, certificate and
 * installation fields. The copy constructor clones another participant under a new ParticipantType
 * and refreshes its keys and images from the database via DatabaseHelper. Equality needs both type
 * and UUID to match, while ordering and display name come from first and family names.
 */
package nl.cyradex.kanta.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.database.BroadcastingDao;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

/**
 * ORMLite's DaoManager instantiates BroadcastingDao for this table.
 */
@DatabaseTable(daoClass = BroadcastingDao.class)
public class Participant extends KantaEntity implements Serializable, Comparable {

	// Table column names:
	public static final String participantIdColumnName = "_id";
	/**
	 * Column names used by the annotations below; renaming one renames the stored column and
	 * strands existing rows.
	 */
	public static final String firstNameColumnName = "firstName";
	public static final String familyNameColumnName = "familyName";
	public static final String isCurrentUserColumnName = "isCurrentUser";
	public static final String isRemovedColumnName = "isRemoved";
	public static final String noteColumnName = "note";
	public static final String certificateColumnName = "certificate";
	public static final String participantKeysColumnName = "participantKeys_id";
	public static final String participantImagesColumnName = "participantImagesId";
	public static final String metaChannelColumnName = "metaChannel";
	public static final String isBlockedColumnName = "isBlocked";
	public static final String userBlockColumnName = "userBlock";
	public static final String updateUserInfoDateColumnName = "updateUserInfoDate";
	public static final String queryChannelColumnName = "queryChannel";
	public static final String verifiedColumnName = "verified";
	public static final String voucherIdColumnName = "voucherId";
	public static final String infoMessageColumnName = "htmlInfoMessage";

	public static final String serviceStateColumnName = "serviceState";
	public static final String serviceFlagsColumnName = "serviceFlags";
	public static final String serviceDescriptionColumnName = "serviceDescription";
	public static final String participantTypeColumnName = "participantType";
	public static final String installationIdColumnName = "installationId";
	public static final String serviceIdentifierColumnName = "serviceIdentifier";

	/**
	 * Indexed UUID primary key; an insert without it fails.
	 */
	@DatabaseField(canBeNull = false, id = true, columnName = participantIdColumnName, dataType = DataType.UUID, index = true)
	private UUID participantId;
	/**
	 * Both name columns reject null on insert, although getSortableName and compareTo handle
	 * missing names in memory.
	 */
	@DatabaseField(canBeNull = false, columnName = firstNameColumnName)
	private String firstName;
	@DatabaseField(canBeNull = false, columnName = familyNameColumnName)
	private String familyName;
	@DatabaseField(canBeNull = false, columnName = isCurrentUserColumnName)
	private boolean isCurrentUser;
	@DatabaseField(canBeNull = false, columnName = isRemovedColumnName)
	private boolean isRemoved = false;
	@DatabaseField(canBeNull = false, columnName = isBlockedColumnName)
	private boolean isBlocked = false;
	@DatabaseField(columnName = noteColumnName)
	private String note;
	@DatabaseField(columnName = certificateColumnName, dataType = DataType.BYTE_ARRAY)
	private byte[] certificate;
	/**
	 * ORMLite fills this with ParticipantChannel rows whose foreign field points here; without
	 * eager=true it is lazy, so iterating it queries the database.
	 */
	@ForeignCollectionField
	private Collection<ParticipantChannel> channels;
	@DatabaseField(columnName = verifiedColumnName)
	protected boolean verified;
	@DatabaseField(columnName = installationIdColumnName)
	private UUID installationId;
	/**
	 * Not auto-refreshed, so after a read only the keys' id is populated; asTransientParticipant
	 * and setParticipantProperties refresh it before use.
	 */
	@DatabaseField(columnName = participantKeysColumnName, foreign = true)
	private ParticipantKeys participantKeys;
	@DatabaseField(columnName = participantImagesColumnName, foreign = true)
	private ParticipantImages participantImages;
	@DatabaseField(columnName = metaChannelColumnName, foreign = true, foreignAutoRefresh = true)
	private Channel metaChannel;
	/**
	 * Explicitly not auto-refreshed: reading a participant loads only the block's id.
	 */
	@DatabaseField(columnName = userBlockColumnName, foreign = true, foreignAutoRefresh = false)
	private UserBlock userBlock;
	@DatabaseField(columnName = updateUserInfoDateColumnName)
	private Date userInfoUpdateDate;
	/**
	 * Auto-refreshed, but maxForeignAutoRefreshLevel=1 stops ORMLite from also refreshing the
	 * channel's own foreign objects.
	 */
	@DatabaseField(columnName = queryChannelColumnName, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	protected Channel queryChannel;
	@DatabaseField(columnName = voucherIdColumnName)
	protected String voucherId;

	/**
	 * Lazy collection of ServiceParticipantFlag rows pointing at this participant.
	 */
	@ForeignCollectionField(columnName = serviceFlagsColumnName)
	private Collection<ServiceParticipantFlag> serviceFlags;

	/**
	 * Indexed and stored as the ordinal, so reordering ServiceState constants changes the meaning
	 * of saved rows.
	 */
	@DatabaseField(columnName = serviceStateColumnName, dataType = DataType.ENUM_INTEGER, index = true)
	protected ServiceState serviceState;

	@DatabaseField(columnName = infoMessageColumnName)
	private String htmlInfoMessage;

	@DatabaseField(columnName = serviceDescriptionColumnName)
	private String serviceDescription;
	/**
	 * Stored by constant name, so reordering ParticipantType is harmless but renaming a constant
	 * leaves old rows unreadable.
	 */
	@DatabaseField(columnName = participantTypeColumnName, dataType = DataType.ENUM_STRING, index = true)
	private ParticipantType participantType;
	@DatabaseField(columnName = serviceIdentifierColumnName)
	private String serviceIdentifier;

	public Participant() {
		super();
	}

	/**
	 * Sets the new type first, then copies from participant, which must be non-null;
	 * participantImages may be null and then stays unset.
	 */
	public Participant(ParticipantType participantType, Participant participant, ParticipantImages participantImages) {
		super();
		setParticipantType(participantType);
		setParticipantProperties(participant, participantImages);
	}

	public void setParticipantType(ParticipantType participantType) {
		this.participantType = participantType;
	}

	public UUID getParticipantId() {
		return participantId;
	}

	public void setParticipantId(UUID participantId) {
		this.participantId = participantId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public boolean isCurrentUser() {
		return isCurrentUser;
	}

	public void setCurrentUser(boolean isCurrentUser) {
		this.isCurrentUser = isCurrentUser;
	}

	public boolean isRemoved() {
		return isRemoved;
	}

	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public Collection<ParticipantChannel> getChannels() {
		return channels;
	}

	public void setChannels(Collection<ParticipantChannel> channels) {
		this.channels = channels;
	}

	public ParticipantKeys getParticipantKeys() {
		return participantKeys;
	}

	public void setParticipantKeys(ParticipantKeys participantKeys) {
		this.participantKeys = participantKeys;
	}

	public UUID getInstallationId() {
		return installationId;
	}

	public void setInstallationId(UUID installationId) {
		this.installationId = installationId;
	}

	public Channel getMetaChannel() {
		return metaChannel;
	}

	public void setMetaChannel(Channel metaChannel) {
		this.metaChannel = metaChannel;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public UserBlock getUserBlock() {
		return userBlock;
	}

	public void setUserBlock(UserBlock userBlock) {
		this.userBlock = userBlock;
	}

	/**
	 * The display name is the same string as the sortable name.
	 */
	public String getDisplayName() {
		return getSortableName();
	}

	public ParticipantImages getParticipantImages() {
		return participantImages;
	}

	public void setParticipantImages(ParticipantImages participantImages) {
		this.participantImages = participantImages;
	}

	/**
	 * Joins the non-empty parts with one space: "Ann" and "Berg" give "Ann Berg", null and "Berg"
	 * give "Berg", "Ann" and "" give "Ann", and both missing give an empty string.
	 */
	public String getSortableName() {
		String firstName = "";
		if (getFirstName() != null && !getFirstName().isEmpty())
			firstName = getFirstName();
		if (getFamilyName() != null && !getFamilyName().isEmpty())
			if (firstName.isEmpty())
				firstName = getFamilyName();
			else
				firstName += " " + getFamilyName();
		return firstName;
	}

	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

	public Channel getQueryChannel() {
		return queryChannel;
	}

	public void setQueryChannel(Channel queryChannel) {
		this.queryChannel = queryChannel;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public Collection<ServiceParticipantFlag> getServiceFlags() {
		return serviceFlags;
	}

	public void setServiceFlags(Collection<ServiceParticipantFlag> serviceFlags) {
		this.serviceFlags = serviceFlags;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public String getHtmlInfoMessage() {
		return htmlInfoMessage;
	}

	public void setHtmlInfoMessage(String htmlInfoMessage) {
		this.htmlInfoMessage = htmlInfoMessage;
	}

	public ServiceState getServiceState() {
		return serviceState;
	}

	public void setServiceState(ServiceState serviceState) {
		this.serviceState = serviceState;
	}

	/**
	 * Case-insensitive order on names; a side without a first name uses its family name in its
	 * place. For this first=null, family="Berg" against other first="Ann", it compares "berg" to
	 * "ann" and returns a positive number.
	 */
	@Override
	public int compareTo(Object another) {
		int compare = 0;
		try {
			Participant otherParticipant = (Participant) another;

			// Compare by first name where present, otherwise fall back to the family name
			if (otherParticipant.getFirstName() != null && !otherParticipant.getFirstName().isEmpty() && getFirstName() != null && !getFirstName().isEmpty()) {
				// Both first names present: compare them directly.
				return getFirstName().toLowerCase().compareTo(((Participant) another).getFirstName().toLowerCase());
			}
			else if (otherParticipant.getFirstName() != null && !otherParticipant.getFirstName().isEmpty()) {
				// Only the other has a first name: this family name is compared against it, and a
				// null family name throws into the catch below.
				return getFamilyName().toLowerCase().compareTo(((Participant) otherParticipant).getFirstName().toLowerCase());
			}
			else if (getFirstName() != null && !getFirstName().isEmpty()) {
				return getFirstName().toLowerCase().compareTo(otherParticipant.getFamilyName().toLowerCase());
			}
			else {
				// Neither has a first name: compare family names.
				return getFamilyName().toLowerCase().compareTo(otherParticipant.getFamilyName().toLowerCase());
			}

		} catch (Exception e) {
			// A non-Participant argument or a null name lands here, and the pair then compares as
			// equal (0).
			e.printStackTrace();
		}

		return compare;
	}

	@Override
	public boolean equals(Object object) {
		// Equal only when the ParticipantType matches and the UUIDs match, so the same UUID under
		// two types gives two distinct participants; this participant's id must be non-null.
		if(object instanceof Participant && ((Participant) object).getParticipantType() == getParticipantType())
			return this.getParticipantId().equals(((Participant) object).getParticipantId());
		else
			return false;
	}

	public Date getUserInfoUpdateDate() {
		return userInfoUpdateDate;
	}

	public void setUserInfoUpdateDate(Date updateUserInfoDate) {
		this.userInfoUpdateDate = updateUserInfoDate;
	}

	public ParticipantType getParticipantType() {
		return participantType;
	}

	/**
	 * Fields not copied here, such as note, isRemoved, verified, metaChannel and htmlInfoMessage,
	 * keep their defaults, and the participant type stays as the constructor set it.
	 */
	private void setParticipantProperties(Participant participant, ParticipantImages participantImages) {
		setParticipantId(participant.getParticipantId());
		setFirstName(participant.getFirstName());
		setFamilyName(participant.getFamilyName());
		setCertificate(participant.getCertificate());

		setServiceState(participant.getServiceState());

		setIsBlocked(participant.isBlocked());
		// The channel and service flag collections are assigned by reference, so both participants
		// hold the same collection objects.
		setChannels(participant.getChannels());
		setUserInfoUpdateDate(participant.getUserInfoUpdateDate());
		setQueryChannel(participant.getQueryChannel());
		setVoucherId(participant.getVoucherId());
		setCurrentUser(participant.isCurrentUser());
		setUserBlock(participant.getUserBlock());
		setInstallationId(participant.getInstallationId());
		setServiceDescription(participant.getServiceDescription());
		setServiceState(participant.getServiceState());
		setServiceIdentifier(participant.getServiceIdentifier());
		setServiceFlags(participant.getServiceFlags());

		// The keys field is not auto-refreshed, so the DAO reloads the source's keys object in
		// place before it is linked; if the refresh fails the error is logged and the possibly
		// id-only object is still set.
		if (participant.getParticipantKeys() != null) {
			try {
				DatabaseHelper.getInstance().getParticipantKeysDao().refresh(participant.getParticipantKeys());
			} catch (SQLException e) {
				ErrorLogger.logError(getClass().getCanonicalName(), "Can't fetch participantKeys", e);
			}
			setParticipantKeys(participant.getParticipantKeys());
		}
		// The images are refreshed in place the same way; a failed refresh is logged and the
		// object is still linked.
		if (participantImages != null) {
			try {
				DatabaseHelper.getInstance().getParticipantImagesDao().refresh(participantImages);
			} catch (SQLException e) {
				ErrorLogger.logError(getClass().getSimpleName(), "Error with participantsImages: ", e);
			}
			setParticipantImages(participantImages);
		}
	}

	/**
	 * Builds the wire form from the identity, status, note, certificate and installation fields;
	 * names and links not listed here are not sent.
	 */
	public TransientParticipant asTransientParticipant() {
		TransientParticipant transientParticipant = new TransientParticipant();
		transientParticipant.setParticipantId(participantId);
		transientParticipant.setFirstName(firstName);
		transientParticipant.setFamilyName(familyName);
		transientParticipant.setCurrentUser(isCurrentUser);
		transientParticipant.setRemoved(isRemoved);
		transientParticipant.setBlocked(isBlocked);
		transientParticipant.setCertificate(getCertificate());
		transientParticipant.setNote(note);
		transientParticipant.setCertificate(certificate);
		transientParticipant.setInstallationId(installationId);

		// Keys are reloaded before conversion, since only their id may be present after a read.
		// The participant's certificate is then also placed on the converted keys as the user
		// certificate. Without keys the transient participant has none.
		if (participantKeys != null) {
			try {
				DatabaseHelper.getInstance().getParticipantKeysDao().refresh(participantKeys);
			} catch (SQLException e) {
				ErrorLogger.logError(getClass().getCanonicalName(), "Can't fetch participantKeys", e);
			}
			transientParticipant.setParticipantKeys(participantKeys.asTransientParticipantKeys());
			transientParticipant.getParticipantKeys().setUserCertificate(certificate);
		}

		transientParticipant.setInstallationId(installationId);
		return transientParticipant;
	}

	/**
	 * Only the fields set below are filled; participantType stays null, so equals matches only
	 * other participants whose type is also null, and keys, images and channel links stay unset.
	 */
	public static Participant fromTransientParticipant(TransientParticipant transientParticipant) {
		Participant participant = new Participant();
		participant.participantId = transientParticipant.getParticipantId();
		participant.firstName = transientParticipant.getFirstName();
		participant.familyName = transientParticipant.getFamilyName();
		participant.isCurrentUser = transientParticipant.isCurrentUser();
		participant.isRemoved = transientParticipant.isRemoved();
		participant.isBlocked = transientParticipant.isBlocked();
		participant.note = transientParticipant.getNote();
		participant.certificate = transientParticipant.getCertificate();
		participant.installationId = transientParticipant.getInstallationId();
		return participant;
	}

	/**
	 * @see KantaEntity#getEntityId()
	 */
	@Override
	public String getEntityId() {
		// Requires a non-null participantId.
		return participantId.toString();
	}

	public String getServiceIdentifier() {
		return serviceIdentifier;
	}

	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
	}
}
