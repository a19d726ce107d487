/*
 * In-memory channel data: the id, raw channelKey bytes, an encryptedKey string, visibility, type,
 * start date and a ChannelContextContents.
 */
package nl.cyradex.kanta.model.kantaconnect;

import nl.cyradex.kanta.model.json.ChannelContextContents;

import java.util.Date;
import java.util.UUID;

public class TransientChannel {

	private UUID channelId;
	/**
	 * channelKey holds bytes and encryptedKey holds a string; the two are set independently and
	 * nothing here keeps them consistent.
	 */
	private byte[] channelKey;
	private boolean visible;
	private String channelType;
	private String encryptedKey;
	private Date startDate;
	private ChannelContextContents channelContext;

	public UUID getChannelId() {
		return channelId;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

	public byte[] getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(byte[] channelKey) {
		this.channelKey = channelKey;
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

	public String getEncryptedKey() {
		return encryptedKey;
	}

	public void setEncryptedKey(String encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	/**
	 * startDate and channelContext have setters but no getters, so they can be set on this class
	 * but not read back through it.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setChannelContext(ChannelContextContents channelContext) {
		this.channelContext = channelContext;
	}

}
