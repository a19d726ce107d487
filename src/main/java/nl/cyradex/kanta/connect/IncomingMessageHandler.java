/*
 * Turns a message pushed by the server into a stored Message, then tells the caller whether to ack
 * or nack it. A new id is built from its content type: chat content goes onto its channel, service
 * replies go to ServiceRequestManager, and subscription updates go to SubscriptionUpdateHandler. A
 * known id that was created locally is only marked as received and given the server's admission
 * time. Any exception is caught and becomes a NackMessage holding the error text; otherwise an
 * AckMessage is returned.
 */
package nl.cyradex.kanta.connect;

import android.util.Log;

import java.nio.charset.Charset;

import nl.cyradex.kanta.connection.AckAware;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.manager.SubscriptionUpdateHandler;
import nl.cyradex.kanta.model.AckMessage;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.MetadataMessageType;
import nl.cyradex.kanta.model.NackMessage;
import nl.cyradex.kanta.model.json.channel.message.UpdateUserInfoMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class IncomingMessageHandler implements TransientMessageHandler {

	/**
	 * Charset used to decode every text-bearing content payload in createMessage.
	 */
	public static final Charset UTF8 = Charset.forName("UTF-8");

	private String logTag = "KANTA " + this.getClass().getSimpleName();

	/**
	 * Looks the id up first, so a message already stored is updated rather than created again.
	 */
	@Override
	public AckAware receiveMessage(TransientMessage transientMessage, TransientChannel transientChannel, TransientParticipant sender) {
		try {
			Message message = MessageManager.getInstance().getMessageById(transientMessage.getMessageId());
			Channel channel;
			if (message == null) {
				channel = ChannelManager.getInstance().getChannelById(transientChannel.getChannelId());
				message = this.createMessage(transientMessage, sender, channel);
				// createMessage returns null for an unknown content type; nothing is stored then,
				// yet the reply is still an ack.
				if (message != null) {
					MessageManager.getInstance().createMessageIfAbsent(message);
				}
			} else {
				// A stored message not yet received from the server was created on this device;
				// the server's admission time now replaces its local date.
				if (!message.isReceivedFromServer()) {
					message.setReceivedFromServer(true);
					message.setDate(transientMessage.getAdmissionTime());
					MessageManager.getInstance().updateMessage(message);
				} else {
					// A duplicate delivery is only logged and is still acknowledged below.
					Log.e(this.getClass().getCanonicalName(), "Message already known and received from server");
				}
			}

			// Runs for new, confirmed and duplicate messages alike, so the channel's last-message
			// date always follows the latest delivery.
			ChannelManager.getInstance().updateLastMessageDate(transientMessage.getAdmissionTime(), transientChannel.getChannelId());
			if (message != null) {
				// Drops whatever listener is registered for this id once the message is stored or
				// confirmed.
				MessageManager.getInstance().removeListener(message.getMessageId());
			}
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "Error while receiving message", e);

			// The nack text is the cause's toString when there is a cause, otherwise the
			// exception's own; e.g. a wrapped parse error reports the inner error.
			return new NackMessage(e.getCause() != null ? e.getCause().toString() : e.toString());
		}

		return new AckMessage();
	}

	/**
	 * Fills in the common fields, then routes the decoded content by type; types with no case here
	 * come back populated but with no content set.
	 */
	private Message createMessage(TransientMessage transientMessage, TransientParticipant sender, Channel channel) {
		Message message = new Message();

		MessageType contentType = MessageType.selectMessageType(transientMessage.getContentType());

		// An unrecognised type code yields null, which receiveMessage treats as "store nothing".
		if (contentType == null) {
			Log.e(logTag, "Received message with unknown contentType: " + transientMessage.getContentType());
			message = null;
		} else {
			populateMessage(message, transientMessage, contentType, sender, channel);
			switch (contentType) {
				case TEXT_MESSAGE:
				case CHANNEL_SUBJECT:
					// Text and channel-subject payloads are UTF-8 text shown in the channel.
					message.setTextMessage(new String(transientMessage.getContent(), UTF8));
					MessageManager.getInstance().addMessageToChannel(message, channel);
					break;
				case PHOTO_MESSAGE:
					message.setPhotoMessage(transientMessage.getContent());
					MessageManager.getInstance().addMessageToChannel(message, channel);
					break;
				case METADATA_MESSAGE:
					String eventName = new String(transientMessage.getContent(), UTF8);
					// Metadata payloads are an event name, mapped to a MetadataMessageType.
					message.setMetadataMessage(MetadataMessageType.getFromEventName(eventName));
					MessageManager.getInstance().addMessageToChannel(message, channel);
					break;
				case METADATA_TEXT_MESSAGE:
					String text = new String(transientMessage.getContent(), UTF8);
					message.setTextMessage(text);
					MessageManager.getInstance().addMessageToChannel(message, channel);
					break;
				case UPDATE_USERINFO_MESSAGE:
					String content = new String(transientMessage.getContent(), UTF8);
					message.setTextMessage(content);
					// The content is kept as text and also parsed as JSON; a parse failure throws
					// and becomes a nack.
					UpdateUserInfoMessageBody userInfoMessageBody = JsonUtil.fromJson(content, UpdateUserInfoMessageBody.class);
					// The sender's photo update is stamped with the message's admission date.
					ParticipantManager.getInstance().updateParticipantPhoto(userInfoMessageBody.getPhoto(), message.getParticipant(), message.getDate());
					MessageManager.getInstance().addMessageToChannel(message, channel);
					break;
				case STATUS_LOCATION_UPDATE_RESULT:
				case PROFILE_FORM_MESSAGE:
				case PROFILE_UPDATE_RESULT:
				case SEARCH_USERS_RESULT:
				case BUSINESSCARD_RESULT_MESSAGE:
					// Service replies go to ServiceRequestManager instead of onto a channel;
					// createMessageIfAbsent still stores them afterwards.
					text = new String(transientMessage.getContent(), UTF8);
					message.setTextMessage(text);
					ServiceRequestManager.getInstance().handleResponse(message, contentType);
					break;
				case FAILED_REQUEST_RESPONSE_MESSAGE:
					text = new String(transientMessage.getContent(), UTF8);
					message.setTextMessage(text);
					ServiceRequestManager.getInstance().handleFailedResponse(message);
					break;
				case SERVICE_SUBSCRIPTION_UPDATE:
					text = new String(transientMessage.getContent(), UTF8);
					message.setTextMessage(text);
					SubscriptionUpdateHandler.getInstance().handleIncomingMessage(message);
					break;
			}
		}

		return message;
	}

	/**
	 * Sets id, admission date, received flag, type, channel and the sender as looked up in
	 * ParticipantManager; getParticipantId is read from sender, so sender must not be null.
	 */
	private void populateMessage(Message message, TransientMessage transientMessage, MessageType contentType, TransientParticipant sender, Channel channel) {
		message.setMessageId(transientMessage.getMessageId());
		message.setDate(transientMessage.getAdmissionTime());
		message.setReceivedFromServer(true);
		message.setMessageType(contentType);
		message.setChannel(channel);
		message.setParticipant(ParticipantManager.getInstance().getParticipant(sender.getParticipantId()));
	}
}
