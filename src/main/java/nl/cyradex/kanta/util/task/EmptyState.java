package nl.cyradex.kanta.util.task;

/**
 * Object that supplies an alternative message to show if there
 * is empty data that requires to be shown
 */
public interface EmptyState {

    /**
     * Get the message to show if there is empty data
     */
    String getMessage();

    /**
     * Should we show an overlay with the empty message?
     */
    boolean shouldShow();
}
