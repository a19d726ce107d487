/*
 * Gives service bodies a message id and a fixed type, with the type kept out of JSON.
 */
package nl.cyradex.kanta.model.json.service;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageType;

public interface ServiceMessage {
	public UUID getMessageId();

	@JsonIgnore
	public MessageType getMessageType();
}
