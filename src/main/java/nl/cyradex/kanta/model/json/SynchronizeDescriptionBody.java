/*
 * Models one synchronization message body as a mutable bean: a from/to date window, a message
 * count, a completion flag and a synchronization type, each read and written only through its
 * getter and setter.
 */
package nl.cyradex.kanta.model.json;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Date;

public class SynchronizeDescriptionBody extends MessageBody {

	/**
	 * Until set, the primitive fields start as false and 0, while both dates and the type stay
	 * null.
	 */
	private boolean complete;
	private Date fromDate;
	private int numberOfMessages;
	private SynchronizationType synchronizationType;
	private Date toDate;

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public int getNumberOfMessages() {
		return numberOfMessages;
	}

	public void setNumberOfMessages(int numberOfMessages) {
		this.numberOfMessages = numberOfMessages;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public enum SynchronizationType {
		CHANNELS("channels"), BLOCK_MESSAGES("blockMessages");

		private String type;

		private SynchronizationType(String type) {
			this.type = type;
		}

		@JsonCreator
		public static SynchronizationType synchronizationTypeFromString(String s) {
			// Only the exact string "channels" yields CHANNELS. Every other input yields
			// BLOCK_MESSAGES, including null, because equals(null) is false, so "blockMessages"
			// and "xyz" both land there.
			return CHANNELS.type.equals(s) ? CHANNELS : BLOCK_MESSAGES;
		}
	}

	public SynchronizationType getSynchronizationType() {
		return synchronizationType;
	}

	public void setSynchronizationType(SynchronizationType synchronizationType) {
		this.synchronizationType = synchronizationType;
	}

}
