/*
 * Builds and sends acknowledgement (ack) and rejection (nack) replies for four kinds of server
 * message: channel description, new channel message, user removed from channel, and block
 * participant. The four send…Response methods read an AckAware result and pick the matching ack or
 * nack sender. Each sender wraps a body naming the original message in a JsonMessage of the
 * matching MessageType. It then hands the message to the shared KantaClient. No state is kept
 * besides that client, so calls can come in any order.
 */
package nl.cyradex.kanta.connect;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.connection.AckAware;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.NackMessage;
import nl.cyradex.kanta.model.json.AckChannelDescriptionBody;
import nl.cyradex.kanta.model.json.AckMessageBody;
import nl.cyradex.kanta.model.json.JsonMessage;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.NackChannelDescriptionBody;
import nl.cyradex.kanta.model.json.SyncNackMessageBody;
import nl.cyradex.kanta.model.json.service.SyncAckMessageBody;

public class AckSender {

	/**
	 * Connection every reply goes out on; set once in the constructor and used by every sender.
	 */
	private KantaClient connection;

	public AckSender(KantaClient connection) {
		this.connection = connection;
	}

	/**
	 * Dispatches on isAck(): true sends the ack for originalMessageId, false sends a nack carrying
	 * the response's error text.
	 */
	public void sendChannelDescriptionResponse(AckAware channelDescriptionResponse, UUID originalMessageId) {
		if (channelDescriptionResponse.isAck()) {
			this.sendChannelDescriptionAck(originalMessageId);
		} else {
			// Precondition: any non-ack AckAware passed here must be a NackMessage, or this cast
			// throws ClassCastException before anything is sent.
			this.sendChannelDescriptionNack(originalMessageId, ((NackMessage) channelDescriptionResponse).getErrorMessage());
		}
	}

	/**
	 * Same dispatch as the channel-description case, but with the new-channel-message ack and nack
	 * types; the parameter name is shared with that method.
	 */
	public void sendNewChannelMessageResponse(AckAware channelDescriptionResponse, UUID originalMessageId) {
		if (channelDescriptionResponse.isAck()) {
			this.sendNewChannelMessageAck(originalMessageId);
		} else {
			this.sendNewChannelMessageNack(originalMessageId, ((NackMessage) channelDescriptionResponse).getErrorMessage());
		}
	}

	/**
	 * Dispatches a user-removed result to the ack or nack sender; a non-ack must again be a
	 * NackMessage.
	 */
	public void sendUserRemovedResponse(AckAware channelDescriptionResponse, UUID originalMessageId) {
		if (channelDescriptionResponse.isAck()) {
			this.sendUserRemovedAck(originalMessageId);
		} else {
			this.sendUserRemovedNack(originalMessageId, ((NackMessage) channelDescriptionResponse).getErrorMessage());
		}
	}

	/**
	 * Dispatches a block-participant result the same way; the cast rule for non-acks holds here
	 * too.
	 */
	public void sendBlockParticipantResponse(AckAware channelDescriptionResponse, UUID originalMessageId) {
		if (channelDescriptionResponse.isAck()) {
			this.sendBlockParticipantAck(originalMessageId);
		} else {
			this.sendBlockParticipantNack(originalMessageId, ((NackMessage) channelDescriptionResponse).getErrorMessage());
		}
	}

	/**
	 * Replies with an AckMessageBody whose messageId is the original message id.
	 */
	public void sendUserRemovedAck(UUID origMessageId) {
		JsonMessage ackMessage = new JsonMessage();
		ackMessage.setType(MessageType.ACKUSERREMOVEDFROMCHANNELMESSAGE);
		AckMessageBody body = new AckMessageBody();
		body.setMessageId(origMessageId);
		ackMessage.setBody(JsonUtil.toJsonTree(body));
		connection.sendMessage(ackMessage);
	}

	/**
	 * Channel-description replies put the original message id into the body's channelId field, not
	 * a messageId field.
	 */
	public void sendChannelDescriptionAck(UUID origMessageId) {
		JsonMessage ackMessage = new JsonMessage();
		ackMessage.setType(MessageType.ACKCHANNELDESCRIPTION);
		AckChannelDescriptionBody body = new AckChannelDescriptionBody();
		body.setChannelId(origMessageId);
		ackMessage.setBody(JsonUtil.toJsonTree(body));
		connection.sendMessage(ackMessage);
	}

	/**
	 * New-channel-message acks use SyncAckMessageBody, built from the id through its constructor
	 * rather than by setters.
	 */
	public void sendNewChannelMessageAck(UUID origMessageId) {
		JsonMessage ackMessage = new JsonMessage();
		ackMessage.setType(MessageType.ACKNEWCHANNELMESSAGE);
		ackMessage.setBody(JsonUtil.toJsonTree(new SyncAckMessageBody(origMessageId)));
		connection.sendMessage(ackMessage);
	}

	public void sendBlockParticipantAck(UUID origMessageId) {
		JsonMessage ackMessage = new JsonMessage();
		ackMessage.setType(MessageType.ACKBLOCKPARTICIPANTMESSAGE);
		ackMessage.setBody(JsonUtil.toJsonTree(new SyncAckMessageBody(origMessageId)));
		connection.sendMessage(ackMessage);
	}

	/**
	 * Nacks carry both the original id and the error text; errorMessage is passed through as
	 * given, even if null.
	 */
	public void sendUserRemovedNack(UUID origMessageId, String errorMessage) {
		JsonMessage nackMessage = new JsonMessage();
		nackMessage.setType(MessageType.NACKUSERREMOVEDFROMCHANNELMESSAGE);
		SyncNackMessageBody body = new SyncNackMessageBody();
		body.setMessageId(origMessageId);
		body.setErrorMessage(errorMessage);
		nackMessage.setBody(JsonUtil.toJsonTree(body));
		connection.sendMessage(nackMessage);
	}

	/**
	 * Channel-description nack also names the original id as channelId, matching its ack.
	 */
	public void sendChannelDescriptionNack(UUID origMessageId, String errorMessage) {
		JsonMessage nackMessage = new JsonMessage();
		nackMessage.setType(MessageType.NACKCHANNELDESCRIPTION);
		NackChannelDescriptionBody body = new NackChannelDescriptionBody();
		body.setChannelId(origMessageId);
		body.setErrorMessage(errorMessage);
		nackMessage.setBody(JsonUtil.toJsonTree(body));
		connection.sendMessage(nackMessage);
	}

	/**
	 * Shares SyncNackMessageBody with the user-removed and block-participant nacks; only the
	 * MessageType differs.
	 */
	public void sendNewChannelMessageNack(UUID origMessageId, String errorMessage) {
		JsonMessage nackMessage = new JsonMessage();
		nackMessage.setType(MessageType.NACKNEWCHANNELMESSAGE);
		SyncNackMessageBody body = new SyncNackMessageBody();
		body.setMessageId(origMessageId);
		body.setErrorMessage(errorMessage);
		nackMessage.setBody(JsonUtil.toJsonTree(body));
		connection.sendMessage(nackMessage);
	}

	public void sendBlockParticipantNack(UUID origMessageId, String errorMessage) {
		JsonMessage nackMessage = new JsonMessage();
		nackMessage.setType(MessageType.NACKBLOCKPARTICIPANTMESSAGE);
		SyncNackMessageBody body = new SyncNackMessageBody();
		body.setMessageId(origMessageId);
		body.setErrorMessage(errorMessage);
		nackMessage.setBody(JsonUtil.toJsonTree(body));
		connection.sendMessage(nackMessage);
	}

}
