/*
 * Names one channel by channelId and adds the lastSynchronizedDate, kept as a string, an optional
 * contentType, a limit and an order.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class SynchronizeChannelBody extends MessageBody {

	private UUID channelId;
	private String lastSynchronizedDate;
	private String contentType;
	/**
	 * Integer rather than int, so a limit that is never set stays null instead of reading as zero.
	 */
	private Integer limit;
	/**
	 * A plain string; no set of allowed values is checked here.
	 */
	private String order;

	public UUID getChannelId() {
		return channelId;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

	public String getLastSynchronizedDate() {
		return lastSynchronizedDate;
	}

	public void setLastSynchronizedDate(String lastSynchronizedDate) {
		this.lastSynchronizedDate = lastSynchronizedDate;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

}
