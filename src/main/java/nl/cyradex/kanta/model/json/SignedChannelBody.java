/*
 * Describes a channel: its uuid, visibility, a free-form channelType string, the initiator's user
 * id and a list of participants. Each participant is a NewChannelParticipant with its own
 * sessionKey.
 */
package nl.cyradex.kanta.model.json;

import java.util.List;
import java.util.UUID;

public class SignedChannelBody extends MessageBody {

	private UUID uuid;
	private boolean visible;
	private String channelType;
	private UUID initiator;
	/**
	 * Null until set; a null list and an empty list are kept apart.
	 */
	private List<NewChannelParticipant> participants;

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public UUID getInitiator() {
		return initiator;
	}

	public void setInitiator(UUID initiator) {
		this.initiator = initiator;
	}

	public List<NewChannelParticipant> getParticipants() {
		return participants;
	}

	public void setParticipants(List<NewChannelParticipant> participants) {
		this.participants = participants;
	}

}
