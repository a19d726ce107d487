/*
 * Describes one service: the participant that stands for it, a query channel id, a description, an
 * identifier string, and lists of properties and hooks. All fields are plain and start null.
 * getServiceId is derived from the participant rather than stored.
 */
package nl.cyradex.kanta.model.kantaconnect;

import nl.cyradex.kanta.model.service.ServiceHook;
import nl.cyradex.kanta.model.service.ServiceProperty;

import java.util.ArrayList;
import java.util.UUID;

public class TransientService {

	private TransientParticipant transientParticipant;
	private UUID queryChannelId;
	private String serviceDescription;
	private String serviceIdentifier;
	/**
	 * Both lists are kept as passed, not copied, and stay null until set.
	 */
	private ArrayList<ServiceProperty> properties;
	private ArrayList<ServiceHook> hooks;

	/**
	 * A service is identified by its participant; there is no separate service id to set.
	 */
	public UUID getServiceId() {
		// Without a participant the id is null, so set the participant before anything reads the
		// id. Replacing the participant changes the id at once.
		return transientParticipant != null ? transientParticipant.getParticipantId() : null;
	}

	public TransientParticipant getTransientParticipant() {
		return transientParticipant;
	}

	public void setTransientParticipant(TransientParticipant transientParticipant) {
		this.transientParticipant = transientParticipant;
	}

	public UUID getQueryChannelId() {
		return queryChannelId;
	}

	public void setQueryChannelId(UUID queryChannelId) {
		this.queryChannelId = queryChannelId;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public String getServiceIdentifier() {
		return serviceIdentifier;
	}

	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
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

}
