/*
 * Holds a single from string and, unlike SynchronizeChannelBody, names no channel.
 */
package nl.cyradex.kanta.model.json;

public class SynchronizeChannelsBody extends MessageBody {

	private String from;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

}
