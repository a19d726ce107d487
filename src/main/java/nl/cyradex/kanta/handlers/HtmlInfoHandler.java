/*
 * Decodes the content of an HTML-info message from JSON into an HtmlInfoMessageBody and hands it,
 * with the sender's participant id, to the ServerCallback.
 */
package nl.cyradex.kanta.handlers;

import java.util.UUID;

import nl.cyradex.kanta.connection.ChannelMessageHandler;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.manager.ServerCallback;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.service.HtmlInfoMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class HtmlInfoHandler implements ChannelMessageHandler
{
	/**
	 * Callback that receives each decoded body.
	 */
	private ServerCallback service;

	public HtmlInfoHandler(ServerCallback service)
	{
		this.service = service;
	}
	
	@Override
	public MessageType getMessageType()
	{
		return MessageType.HTMLINFO_MESSAGE;
	}

	@Override
	public boolean handle(TransientMessage message, TransientParticipant participant, UUID messageInReplyTo)
	{
		HtmlInfoMessageBody infoMessageBody = JsonUtil.fromJsonBytes(message.getContent(), HtmlInfoMessageBody.class);
		// A body that decodes to null is dropped without logging, and the result is false either
		// way.
		if (infoMessageBody != null)
		{
			service.onServiceMessage(infoMessageBody, participant.getParticipantId());
		}
		return false;
	}
}
