/*
 * In-memory message: messageId, two timestamps, contentType and content bytes. Unlike
 * ChannelMessageBody it has no channel, userId or iv field.
 */
package nl.cyradex.kanta.model.kantaconnect;

import java.util.Date;
import java.util.UUID;

public class TransientMessage {

	private UUID messageId;
	private Date constructionTime;
	private String contentType;
	private byte[] content;
	/**
	 * Null until set, like constructionTime.
	 */
	private Date admissionTime;

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	public Date getConstructionTime() {
		return constructionTime;
	}

	public void setConstructionTime(Date constructionTime) {
		this.constructionTime = constructionTime;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public Date getAdmissionTime() {
		return admissionTime;
	}

	public void setAdmissionTime(Date admissionTime) {
		this.admissionTime = admissionTime;
	}

}
