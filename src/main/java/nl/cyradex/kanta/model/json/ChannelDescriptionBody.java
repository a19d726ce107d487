/*
 * Message body for channelDescription, describing one channel. It holds the channel's UUID,
 * visibility, start and end dates, participant list, last message, initiator and type, plus two
 * signed strings for the invite and the context. Unknown JSON properties are skipped on read, so
 * extra fields in a description don't make parsing fail. Every field stays null or false until it
 * is set, and nothing here checks that the dates are in order or that the list is present.
 */
package nl.cyradex.kanta.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import nl.cyradex.kanta.model.json.channel.message.ChannelMessageBody;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelDescriptionBody extends MessageBody {

	private UUID id;
	/**
	 * Jackson writes this under the property name visible, because the getter is isVisible.
	 */
	private boolean visible;
	private Date startDate;
	private Date endDate;
	private List<ChannelParticipants> participants;
	/**
	 * This is the same ChannelMessageBody type that MessageType binds to newChannelMessage.
	 */
	private ChannelMessageBody lastMessage;
	private UUID initiator;
	private String signedChannelInvite;
	private String channelType;
	private String signedChannelContext;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public List<ChannelParticipants> getParticipants() {
		return participants;
	}

	public void setParticipants(List<ChannelParticipants> participants) {
		this.participants = participants;
	}

	public ChannelMessageBody getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(ChannelMessageBody lastMessage) {
		this.lastMessage = lastMessage;
	}

	public UUID getInitiator() {
		return initiator;
	}

	public void setInitiator(UUID initiator) {
		this.initiator = initiator;
	}

	public String getSignedChannelInvite() {
		return signedChannelInvite;
	}

	public void setSignedChannelInvite(String signedChannelInvite) {
		this.signedChannelInvite = signedChannelInvite;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getSignedChannelContext() {
		return signedChannelContext;
	}

	public void setSignedChannelContext(String signedChannelContext) {
		this.signedChannelContext = signedChannelContext;
	}

}
