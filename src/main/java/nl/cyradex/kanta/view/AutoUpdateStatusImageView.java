/*
 * Status view that keeps the shared StatusManager in step with status updates and redraws itself
 * from them. Both methods may be called off the UI thread, because the view changes are posted to
 * it. Only updateStatus writes to StatusManager; showStoredStatus just reads it back.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.util.AttributeSet;

import nl.cyradex.kanta.manager.StatusManager;
import nl.cyradex.kanta.model.messages.StatusLocationUpdateMessage;

public class AutoUpdateStatusImageView extends StatusView {

    public AutoUpdateStatusImageView(Context context) {
        super(context);
    }

    public AutoUpdateStatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoUpdateStatusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateStatus(final StatusLocationUpdateMessage message) {
        // Stored on the calling thread before the post, so StatusManager already holds the new
        // status before the view shows it.
        StatusManager.getInstance().setStatus(message.getStatus());

        post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                setStatus(message.getStatus());
            }
        });
    }

    /**
     * Ends the spinner and shows the stored status again, as after a refused update. The view
     * changes are posted to the UI thread.
     */
    public void showStoredStatus() {
        post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                setStatus(StatusManager.getInstance().getStatus());
            }
        });
    }
}
