package nl.cyradex.kanta.logging;

/**
 * Checked exception that carries only a message.
 */
public class KantaException extends Exception {
	public KantaException(String message) {
		super(message);
	}
}
