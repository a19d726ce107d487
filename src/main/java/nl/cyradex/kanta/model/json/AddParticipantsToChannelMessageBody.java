/*
 * Message body pairing a channel UUID with a list of NewChannelParticipant invites, which can be
 * set whole or appended one at a time.
 */
package nl.cyradex.kanta.model.json;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddParticipantsToChannelMessageBody extends MessageBody {

	private UUID channelId;
	private List<NewChannelParticipant> invites;

	public UUID getChannelId() {
		return channelId;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

	public List<NewChannelParticipant> getInvites() {
		return invites;
	}

	public void setInvites(List<NewChannelParticipant> invites) {
		this.invites = invites;
	}

	/**
	 * The list is created on first use, so getInvites returns null until an invite is added or
	 * set. Appends go into whatever list setInvites stored, so that list must accept add.
	 */
	public void addInvite(NewChannelParticipant invite) {
		if (invites == null) {
			invites = new ArrayList<>();
		}
		invites.add(invite);
	}
}
