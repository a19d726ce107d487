/*
 * Decodes the content of a failed-request message from JSON into a FailedServiceRequestMessageBody
 * and passes it, with the sender's participant id, to the ServerCallback.
 */
package nl.cyradex.kanta.handlers;

import java.util.UUID;

import nl.cyradex.kanta.connection.ChannelMessageHandler;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.manager.ServerCallback;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.service.FailedServiceRequestMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class FailedRequestResponseHandler implements ChannelMessageHandler
{
	/**
	 * Receiver of every decoded body, set once by the constructor.
	 */
	private ServerCallback service;

	public FailedRequestResponseHandler(ServerCallback service)
	{
		this.service = service;
	}

	@Override
	public MessageType getMessageType()
	{
		return MessageType.FAILED_REQUEST_RESPONSE_MESSAGE;
	}

	@Override
	public boolean handle(TransientMessage message, TransientParticipant participant, UUID messageInReplyTo)
	{
		byte[] messageSend = message.getContent();
		// The decoded body is forwarded as returned, without a null check, unlike the HTML-info
		// and service-properties handlers.
		FailedServiceRequestMessageBody failedMessageBody = JsonUtil.fromJsonBytes(messageSend, FailedServiceRequestMessageBody.class);
		service.onServiceMessage(failedMessageBody, participant.getParticipantId());
		// Always returns false after forwarding.
		return false;
	}
}
