/*
 * Message body for userRemovedFromChannelDescription, holding a signed message string and an
 * admission time.
 */
package nl.cyradex.kanta.model.json;

import java.util.Date;

public class RemoveUserFromChannelDescriptionMessageBody extends MessageBody {
	private String signedMessage;
	private Date admissionTime;

	public String getSignedMessage() {
		return signedMessage;
	}

	public void setSignedMessage(String signedMessage) {
		this.signedMessage = signedMessage;
	}

	public Date getAdmissionTime() {
		return admissionTime;
	}

	public void setAdmissionTime(Date admissionTime) {
		this.admissionTime = admissionTime;
	}
}
