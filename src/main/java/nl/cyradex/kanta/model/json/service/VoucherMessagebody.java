/*
 * Carries one voucherId, kept as a string where the other ids in these bodies are UUIDs.
 */
package nl.cyradex.kanta.model.json.service;

import nl.cyradex.kanta.model.json.MessageBody;

public class VoucherMessagebody extends MessageBody {

	private String voucherId;

	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

}
