/*
 * Message body for newChannelv2, carrying the channel and its context as two signed strings.
 */
package nl.cyradex.kanta.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Unknown JSON properties are skipped on read instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(content = JsonInclude.Include.NON_NULL)
public class NewChannelBody extends MessageBody {
	private String signedChannel;
	private String signedChannelContext;

	public String getSignedChannel() {
		return signedChannel;
	}

	public void setSignedChannel(String signedChannel) {
		this.signedChannel = signedChannel;
	}

	public String getSignedChannelContext() {
		return signedChannelContext;
	}

	public void setSignedChannelContext(String signedChannelContext) {
		this.signedChannelContext = signedChannelContext;
	}
}
