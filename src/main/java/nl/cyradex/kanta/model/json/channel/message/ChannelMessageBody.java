/*
 * Holds one channel message: channel and uuid as ids, userId, the iv and content byte arrays, a
 * contentType string and two timestamps. The uuid field is separate from the inherited messageId.
 */
package nl.cyradex.kanta.model.json.channel.message;

import nl.cyradex.kanta.model.json.MessageBody;

import java.util.Date;
import java.util.UUID;

/**
 * Body of newChannelMessage. The server fills admissionTime; the client never sets it.
 */
public class ChannelMessageBody extends MessageBody {

	private UUID channel;
	private UUID uuid;
	private UUID userId;
	private Date constructionTime;
	private Date admissionTime;
	/**
	 * iv and content are kept as separate arrays, so content can only be used together with the iv
	 * that was sent with it.
	 */
	private byte[] iv;
	private byte[] content;
	private String contentType;

	public UUID getChannel() {
		return channel;
	}

	public void setChannel(UUID channel) {
		this.channel = channel;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public Date getConstructionTime() {
		return constructionTime;
	}

	public void setConstructionTime(Date constructionTime) {
		this.constructionTime = constructionTime;
	}

	public Date getAdmissionTime() {
		return admissionTime;
	}

	public void setAdmissionTime(Date admissionTime) {
		this.admissionTime = admissionTime;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
