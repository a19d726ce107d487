/*
 * Describes a service as a ServiceMessage with a description, an identifier, lists of
 * ServiceProperty and ServiceHook entries, and a message id. Its type is fixed at
 * SERVICEPROPERTIESMESSAGE.
 */
package nl.cyradex.kanta.model.json.service;

import java.util.ArrayList;
import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.service.ServiceHook;
import nl.cyradex.kanta.model.service.ServiceProperty;

public class ServicePropertiesMessageBody extends MessageBody implements
		ServiceMessage {
	
	private String description;
	/**
	 * Both lists stay null until set. The setters keep the caller's ArrayList reference, so later
	 * changes to that list show through the getters.
	 */
	private ArrayList<ServiceProperty> properties;
	private ArrayList<ServiceHook> hooks;
	private UUID messageId;
	private String serviceIdentifier;
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public ArrayList<ServiceProperty> getProperties() {
		return properties;
	}
	
	public void setProperties(ArrayList<ServiceProperty> properties) {
		this.properties = properties;
	}
	
	public ArrayList<ServiceHook> getHooks() {
		return hooks;
	}
	
	public void setHooks(ArrayList<ServiceHook> hooks) {
		this.hooks = hooks;
	}

	@Override
	public UUID getMessageId() {
		return messageId;
	}

	/**
	 * Returns a constant rather than a stored field, so setting fields never changes it.
	 */
	@Override
	public MessageType getMessageType() {
		return MessageType.SERVICEPROPERTIESMESSAGE;
	}

	@Override
	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	public String getServiceIdentifier() {
		return serviceIdentifier;
	}

	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
	}
}
