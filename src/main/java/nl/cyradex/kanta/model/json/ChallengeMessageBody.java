/*
 * Carries one byte array of content, plus the inherited messageId.
 */
package nl.cyradex.kanta.model.json;

public class ChallengeMessageBody extends MessageBody {

	private byte[] content;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

}
