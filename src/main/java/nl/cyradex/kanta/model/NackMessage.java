/*
 * Carries a server error text as an AckAware reply whose isAck always returns false.
 */
package nl.cyradex.kanta.model;

import nl.cyradex.kanta.connection.AckAware;

public class NackMessage implements AckAware {

	private String errorMessage;

	public NackMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public boolean isAck() {
		return false;
	}
}
