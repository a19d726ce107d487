/*
 * Maps each wire message type to the string that names it in JSON and to the MessageBody subclass
 * its body is read into. Through @JsonValue, Jackson writes a constant as its identifier string.
 * Through @JsonCreator, getByIdentifier turns an incoming string back into a constant, or into
 * null when nothing matches. Code that parses a message can then use getMessageBodyClass to pick
 * the body type. Some constants have no body class, and several share one.
 */
package nl.cyradex.kanta.model.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import nl.cyradex.kanta.model.json.channel.message.ChannelMessageBody;
import nl.cyradex.kanta.model.json.channel.message.ModifiedChannelParticipantFlagsMessageBody;
import nl.cyradex.kanta.model.json.channel.message.UpdateUnreadMessageCountBody;
import nl.cyradex.kanta.model.json.channel.message.UpdateUserInfoMessageBody;
import nl.cyradex.kanta.model.json.multidevice.ConnectDeviceDescriptionBody;
import nl.cyradex.kanta.model.json.multidevice.ConnectDeviceMessageBody;
import nl.cyradex.kanta.model.json.multidevice.DeviceConnectedMessageBody;
import nl.cyradex.kanta.model.json.multidevice.UserKeyDescriptionBody;
import nl.cyradex.kanta.model.json.multidevice.UserKeyMessageBody;
import nl.cyradex.kanta.model.json.service.FailedServiceRequestMessageBody;
import nl.cyradex.kanta.model.json.service.HtmlInfoMessageBody;
import nl.cyradex.kanta.model.json.service.ServicePropertiesMessageBody;
import nl.cyradex.kanta.model.json.service.VoucherMessagebody;

public enum MessageType {
	/**
	 * Challenge and answer share ChallengeMessageBody, so the body class alone cannot tell which
	 * of the two arrived; only the constant can.
	 */
	CHALLENGEMESSAGE("challengeMessage", ChallengeMessageBody.class),
	CHALLENGEANSWERMESSAGE("answerChallenge", ChallengeMessageBody.class),
	AUTHENTICATEDMESSAGE("authenticated", AuthenticatedMessageBody.class),
	/**
	 * This constant and four others (syncChannelCompleted, ping, pong and
	 * syncBlockParticipantMessagesCompleted) have a null body class. getMessageBodyClass returns
	 * null for them, so callers must check for null.
	 */
	SYNCCHANNELSCOMPLETED("syncChannelsCompleted", null),
	SYNCCHANNELCOMPLETED("syncChannelCompleted", null),
	PINGMESSAGE("ping", null),
	PONGMESSAGE("pong", null),
	CHANNELDESCRIPTION("channelDescription", ChannelDescriptionBody.class),
	ACKCHANNELDESCRIPTION("ackChannelMessage", AckChannelDescriptionBody.class),
	NACKCHANNELDESCRIPTION("nackChannelMessage", NackChannelDescriptionBody.class),
	NEWCHANNELMESSAGE("newChannelMessage", ChannelMessageBody.class),
	/**
	 * AckMessageBody backs this and three other ack constants, and SyncNackMessageBody backs the
	 * matching nack constants. Only the constant, not the body class, tells them apart.
	 */
	ACKNEWCHANNELMESSAGE("ackChannelMessageMessage", AckMessageBody.class),
	NACKNEWCHANNELMESSAGE("nackChannelMessageMessage", SyncNackMessageBody.class),
	SYNCHRONIZECHANNELS("synchronizeChannels", SynchronizeChannelsBody.class),
	SYNCHRONIZECHANNEL("synchronizeChannel", SynchronizeChannelBody.class),
	/**
	 * The identifier carries a v2 suffix, so the plain string newChannel finds no constant.
	 */
	NEWCHANNEL("newChannelv2", NewChannelBody.class),
	UPDATECHANNELCONTEXTMESSAGE("updateChannelContextMessage", SignedChannelContextContents.class),
	LEAVECHANNEL("leaveChannel", LeaveChannelBody.class),
	ACKUSERREMOVEDFROMCHANNELMESSAGE("ackUserRemovedFromChannelMessage", AckMessageBody.class),
	NACKUSERREMOVEDFROMCHANNELMESSAGE("nackUserRemovedFromChannelMessage", SyncNackMessageBody.class),
	LEAVECHANNELMESSAGE("leaveChannelDescription", LeaveChannelMessageBody.class),
	BLOCKPARTICIPANTMESSAGE("blockParticipant", BlockParticipantMessageBody.class),
	ACKBLOCKPARTICIPANTMESSAGE("ackBlockParticipantMessage", AckMessageBody.class),
	NACKBLOCKPARTICIPANTMESSAGE("nackBlockParticipantMessage", SyncNackMessageBody.class),
	BLOCKPARTICIPANTDESCRIPTION("blockParticipantMessageDescription", BlockParticipantDescriptionMessageBody.class),
	SYNCHRONIZEBLOCKPARTICIPANTMESSAGES("synchronizeBlockParticipantMessages", SynchronizeBlockParticipantMessageBody.class),
	SYNCBLOCKPARTICIPANTMESSAGESCOMPLETED("syncBlockParticipantMessagesCompleted", null),
	SCANPARTICIPANTMESSAGE("scanParticipantMessage", ScanParticipantMessageBody.class),
	SCANNINGPARTICIPANTDESCRIPTION("scanningParticipantDescription", ScanningParticipantDescriptionBody.class),
	RETREIVEUSERMESSAGE("retrieveUser", RetrieveUserMessageBody.class),
	REGISTEREDUSERDESCRIPTION("registeredUserDescription", RegisteredUserDescriptionBodyMessage.class),
	ADDPARTICIPANTTOCHANNEL("addParticipantsToChannel", AddParticipantsToChannelMessageBody.class),
    REGISTERDEVICE("registerDevice", RegisterNotificationBody.class),
    NEWDEVICECONNECTED("newDeviceConnected", NewDeviceConnectedBody.class),
    UPDATE_USERINFO_MESSAGE("updateUserInfo", UpdateUserInfoMessageBody.class),
    UPDATED_USERINFO_MESSAGE("updatedUserInfo", UpdateUserInfoMessageBody.class),
    MODIFYCHANNELPARTICIPANTFLAGS("modifyChannelParticipantFlags", ModifiedChannelParticipantFlagsMessageBody.class),
    MODIFIEDCHANNELPARTICIPANTFLAGS("modifiedChannelParticipantFlags", ModifiedChannelParticipantFlagsMessageBody.class),
    LOGIN_MESSAGE("login", LoginMessageBody.class),
    INCORRECT_LOGIN_MESSAGE("incorrectLogin", IncorrectLoginMessageBody.class),
    SYNCHRONIZEDESCRIPTION("synchronizeDescription", SynchronizeDescriptionBody.class),
    CONNECTDEVICEMESSAGE("connectDeviceMessage", ConnectDeviceMessageBody.class),
    CONNECTDEVICEDESCRIPTION("connectDeviceDescription", ConnectDeviceDescriptionBody.class),
    USERKEYMESSAGE("userKeyMessage", UserKeyMessageBody.class),
    USERKEYDESCRIPTION("userKeyDescription", UserKeyDescriptionBody.class),
    DEVICECONNECTEDMESSAGE("deviceConnectedMessage", DeviceConnectedMessageBody.class),
    ACK("ack", AckMessageBody.class),
    CONNECTDEVICEFAILEDMESSAGE("connectDeviceFailedMessage", ConnectDeviceFailedBody.class),
    CONNECTDEVICEFAILEDDESCRIPTION("connectDeviceFailedDescription", ConnectDeviceFailedBody.class),
    UPDATEUNREADMESSAGECOUNTMESSAGE("updateUnreadMessageCount", UpdateUnreadMessageCountBody.class),
    MODIFYMUTEDEVICENOTIFICATIONSFLAG("modifyMuteDeviceNotificationsFlag", MuteDeviceNotificationsFlagBody.class),
    MODIFIEDMUTEDEVICENOTIFICATIONSFLAG("modifiedMuteDeviceNotificationsFlag", MuteDeviceNotificationsFlagBody.class),
    /**
     * These four identifiers use an application/...+name form instead of a bare name. Lookup
     * compares the whole string, prefix included.
     */
    SERVICEPROPERTIESMESSAGE("application/kanta+servicePropertiesMessage", ServicePropertiesMessageBody.class),
    HTMLINFO_MESSAGE("application/kanta+htmlInfo", HtmlInfoMessageBody.class),
    FAILED_REQUEST_RESPONSE_MESSAGE("application/kanta+failedRequestResponseMessage", FailedServiceRequestMessageBody.class),
    VOUCHER_MESSAGE("application/kanta+voucherId", VoucherMessagebody.class),
	REMOVEUSERFROMCHANNELMESSAGE("removeUserFromChannelMessage", SignedRemoveUserFromChannelContents.class),
	REMOVEUSERFROMDESCRIPTION("userRemovedFromChannelDescription", RemoveUserFromChannelDescriptionMessageBody.class),
	SYNC_USER_REMOVED_FROM_CHANNEL("synchronizeUserRemovedFromChannelMessages", SynchronizeUserRemovedFromChannelBody.class);

	/**
	 * This is the string used on the wire. Every constant's value is distinct, which
	 * getByIdentifier relies on because it stops at the first match; a later duplicate could never
	 * be found.
	 */
	private String identifier;
	/**
	 * The class a body of this type is read into, or null where the type has none.
	 */
	private Class<? extends MessageBody> messageBodyClass;

	MessageType(String identifier, Class<? extends MessageBody> messageBodyClass) {
		this.identifier = identifier;
		this.messageBodyClass = messageBodyClass;
	}

	@JsonValue
	public String getIdentifier() {
		return identifier;
	}

	public Class<? extends MessageBody> getMessageBodyClass() {
		return messageBodyClass;
	}

	@JsonCreator
	public static MessageType getByIdentifier(String identifier) {
		// values() returns a fresh array on each call, and a miss walks all 59 constants before
		// returning null.
		for (MessageType messageType : MessageType.values()) {
			if (messageType.identifier.equals(identifier)) {
				return messageType;
			}
		}
		return null;
	}
}
