/*
 * Fixed-size thread pool that passes the failures of finished tasks to a RunnableErrorHandler.
 */
package nl.cyradex.kanta.tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.connect.RunnableErrorHandler;

public class ExceptionHandlingExecutor extends ThreadPoolExecutor {

    /**
     * Core and maximum sizes are equal, so the pool holds at most 120 threads. Because the queue
     * is unbounded, extra tasks wait instead of creating threads, and core threads are not retired
     * by the keep-alive unless core timeout is enabled.
     */
    private static final int CORE_POOL_SIZE = 120;
    private static final int MAX_POOL_SIZE = 120;
    private static final long KEEP_ALIVE_TIME = 120;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private RunnableErrorHandler exceptionHandler;

    public ExceptionHandlingExecutor(RunnableErrorHandler errorHandler) {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>());
        this.exceptionHandler = errorHandler;
    }

    @Override
    protected void afterExecute(Runnable task, Throwable t) {
        if (exceptionHandler != null) {
            if (t != null) {
                exceptionHandler.handleError(task, t);
            } else {
                try {
                    if (task instanceof Future<?>) {
                        final Future<?> f = (Future<?>) task;
                        f.get();
                    }
                } catch (InterruptedException|ExecutionException|CancellationException e) {
                    exceptionHandler.handleError(task, e);
                }
            }
        }
    }

}
