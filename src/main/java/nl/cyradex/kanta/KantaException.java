/*
 * Checked exception raised by client calls, with a message and optional cause.
 */
package nl.cyradex.kanta;

/**
 * Class defines exception.
 */
public class KantaException extends Exception {
    public KantaException(String msg, Throwable t) {
        super(msg, t);
    }

    public KantaException(String msg) {
        super(msg);
    }
}
