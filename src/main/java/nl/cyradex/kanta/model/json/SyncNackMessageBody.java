/*
 * Carries one free-text errorMessage besides the inherited messageId.
 */
package nl.cyradex.kanta.model.json;

public class SyncNackMessageBody extends MessageBody {

	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
