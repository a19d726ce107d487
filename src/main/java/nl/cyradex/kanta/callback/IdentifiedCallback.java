/*
 * Callback that carries a UUID identifier, which can be replaced later. Subclasses must implement
 * both execute and handle.
 */
package nl.cyradex.kanta.callback;

import java.util.UUID;

public abstract class IdentifiedCallback extends Callback {

	private UUID identifier;

	public IdentifiedCallback(UUID identifier) {
		this.identifier = identifier;
	}

	public abstract void handle();

	public UUID getIdentifier() {
		return identifier;
	}

	public void setIdentifier(UUID identifier) {
		this.identifier = identifier;
	}
}
