/*
 * Runs the inherited empty-state lookup on a background thread by submitting it to
 * BackgroundExecutor itself. The context lives in its own field and applyContext copies it into
 * the inherited context field, both at construction and on setContext, so instances come from
 * create.
 */
package nl.cyradex.kanta.util.task.impl;

import android.content.Context;

import com.google.common.base.Function;

import org.androidannotations.api.BackgroundExecutor;

import nl.cyradex.kanta.util.task.EmptyState;

/**
 * Version of the {@link EmptyStateProviderImpl} that runs {@link #provide} on a background thread
 */
public final class BackgroundEmptyStateProvider extends EmptyStateProviderImpl {

    private Context contextToApply;

    private BackgroundEmptyStateProvider(Context context) {
        this.contextToApply = context;
        applyContext();
    }

    public static BackgroundEmptyStateProvider create(Context context) {
        return new BackgroundEmptyStateProvider(context);
    }

    private void applyContext() {
        this.context = this.contextToApply;
    }

    public void setContext(Context context) {
        this.contextToApply = context;
        applyContext();
    }

    @Override
    public void provide(final Function<EmptyState, Void> callback) {
        // The call to super.provide runs inside the task, so the callback is invoked on the
        // executor's thread and the caller must move any view work back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try{
                    BackgroundEmptyStateProvider.super.provide(callback);
                } catch (Throwable throwable) {
                    // Anything thrown by the lookup or the callback goes to the default uncaught
                    // exception handler, together with the executor thread it was thrown on.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
