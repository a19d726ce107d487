package nl.cyradex.kanta.util.task;

import com.google.common.base.Function;

/**
 * Interface used to distinguish between no data and no data but service mode
 */
public interface EmptyStateProvider {

    /**
     * Provide an {@link EmptyState} to the given {@link Function}
     */
    void provide(Function<EmptyState, Void> callback);
}
