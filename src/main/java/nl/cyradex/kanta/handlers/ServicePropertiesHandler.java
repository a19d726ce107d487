/*
 * Decodes the content of a service-properties message from JSON, stamps it with the id of the
 * message it replies to, and passes it with the sender's participant id to the ServerCallback.
 */
package nl.cyradex.kanta.handlers;

import java.util.UUID;

import nl.cyradex.kanta.connection.ChannelMessageHandler;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.manager.ServerCallback;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.service.ServicePropertiesMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.util.AppLogger;

public class ServicePropertiesHandler implements ChannelMessageHandler
{
	private ServerCallback service;

	public ServicePropertiesHandler(ServerCallback service)
	{
		this.service = service;
	}

	@Override
	public MessageType getMessageType()
	{
		return MessageType.SERVICEPROPERTIESMESSAGE;
	}

	@Override
	public boolean handle(TransientMessage message, TransientParticipant participant, UUID messageInReplyTo)
	{
		ServicePropertiesMessageBody servicePropertiesMessageBody = JsonUtil.fromJsonBytes(message.getContent(), ServicePropertiesMessageBody.class);
		// Null decode results are skipped; otherwise messageInReplyTo must be non-null, since
		// toString is called on it before the body is stamped.
		if (servicePropertiesMessageBody != null)
		{
			AppLogger.info("Handling servicePropertiesMessage: " + messageInReplyTo.toString());
			// Sets the body's message id to the reply-to id, so the callback sees the id of the
			// message being answered.
			servicePropertiesMessageBody.setMessageId(messageInReplyTo);
			service.onServiceMessage(servicePropertiesMessageBody, participant.getParticipantId());
		}

		// Returns false whether or not a body was forwarded.
		return false;
	}
}
