/*
 * Gives static shortcuts for posting work to the main thread's looper or to a shared cached thread
 * pool, whose returned Future lets callers wait or cancel.
 */
package nl.cyradex.kanta.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncRunner {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static synchronized Future submit(Runnable runnable) {
        return executor.submit(runnable);
    }

}
