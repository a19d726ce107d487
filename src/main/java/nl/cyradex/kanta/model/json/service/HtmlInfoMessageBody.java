/*
 * Holds an HTML string and a message id as a ServiceMessage whose type is fixed at
 * HTMLINFO_MESSAGE. The id lives in this class's own field and is set through the overriding
 * setter.
 */
package nl.cyradex.kanta.model.json.service;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;
import nl.cyradex.kanta.model.json.MessageType;

public class HtmlInfoMessageBody extends MessageBody implements ServiceMessage {
	private String html;
	private UUID messageId;
	
	public String getHtml() {
		return html;
	}
	
	public void setHtml(String html) {
		this.html = html;
	}

	@Override
	public UUID getMessageId() {
		return messageId;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.HTMLINFO_MESSAGE;
	}

	@Override
	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}
}
