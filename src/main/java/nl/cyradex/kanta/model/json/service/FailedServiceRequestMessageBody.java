/*
 * Holds an error text and a message id as a ServiceMessage whose type is fixed at
 * FAILED_REQUEST_RESPONSE_MESSAGE. The type getter inherits @JsonIgnore from the interface, so the
 * type is not written as a JSON property.
 */
package nl.cyradex.kanta.model.json.service;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;
import nl.cyradex.kanta.model.json.MessageType;

public class FailedServiceRequestMessageBody extends MessageBody implements ServiceMessage {
	private String errorMessage;
	private UUID messageId;
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public UUID getMessageId() {
		return messageId;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.FAILED_REQUEST_RESPONSE_MESSAGE;
	}

	@Override
	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}
}
