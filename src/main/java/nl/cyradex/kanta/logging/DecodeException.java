package nl.cyradex.kanta.logging;

/**
 * Data that could not be decoded, such as bytes that are no bitmap.
 */
public class DecodeException extends Exception {

    public DecodeException(String message) {
        super(message);
    }
}
