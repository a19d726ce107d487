/*
 * Exception holding only a message, passed unchanged to DecodeException's constructor.
 */
package nl.cyradex.kanta.logging;

public class KantaException extends DecodeException {
	public KantaException(String message) {
		super(message);
	}
}
