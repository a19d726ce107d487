/*
 * Message body for leaveChannelDescription: a channel UUID, a keepVisible flag, a date, the
 * initiator UUID and a signed message string.
 */
package nl.cyradex.kanta.model.json;

import java.util.Date;
import java.util.UUID;

public class LeaveChannelMessageBody extends MessageBody {

	private UUID channelId;
	/**
	 * The accessors are getKeepVisible and setKeepVisible, so the property is named keepVisible.
	 * Because it is a primitive, it reads as false when the JSON omits it.
	 */
	private boolean keepVisible;
	private Date date;
	private UUID initiator;
	private String signedMessage;

	public String getSignedMessage() {
		return signedMessage;
	}

	public void setSignedMessage(String signedMessage) {
		this.signedMessage = signedMessage;
	}

	public UUID getInitiator() {
		return initiator;
	}

	public void setInitiator(UUID initiator) {
		this.initiator = initiator;
	}

	public UUID getChannelId() {
		return channelId;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

	public boolean getKeepVisible() {
		return keepVisible;
	}

	public void setKeepVisible(boolean keepVisible) {
		this.keepVisible = keepVisible;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
