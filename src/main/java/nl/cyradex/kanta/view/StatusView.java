/*
 * Status indicator that inflates status_view with an image and a progress spinner tinted in the
 * main color, and hands each tap to an optional toggle callback with the status it last displayed.
 * setStatus picks one of two drawables and fades the whole view in from transparent every time.
 * showProgress clears the image and shows the spinner, while hideProgress only hides the spinner,
 * so a later setStatus is needed to bring an image back.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.callback.StatusCallback;
import nl.cyradex.kanta.model.messages.StatusType;

public class StatusView extends FrameLayout {

    //Private
    private ImageView statusImage;
    private ProgressBar progressBar;
    /**
     * Null until setStatus is first called, so a tap before then passes null to the callback.
     */
    private StatusType status;
    private StatusCallback toggleCallback;

    public StatusView(Context context) {
        super(context);
        initViews();
        setupClickListener();
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setupClickListener();
    }

    public StatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupClickListener();
    }

    public void initViews() {
        // attach the status panel to the layout.
        LayoutInflater.from(getContext()).inflate(R.layout.status_view, this);
        statusImage = (ImageView)findViewById(R.id.status_image_view);
        progressBar = (ProgressBar)findViewById(R.id.activity_indicator);
        // SRC_IN keeps the spinner's shape and replaces its color with the main color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main_color_kanta), PorterDuff.Mode.SRC_IN);
    }

    private void setupClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                    performToggle();
                }
        });
    }

    public void setToggleStatusCallback(StatusCallback callback) {
        this.toggleCallback = callback;
    }

    /**
     * Set the view status
     *
     * @param status the status to be set
     */
    public void setStatus(StatusType status) {
        // Only UNAVAILABLE gets its own drawable; any other value, null included, shows
        // check_round.
        if (status == StatusType.UNAVAILABLE) {
            setStatusImageDrawable(R.drawable.status_unavailable_web_alpha);
            // Resetting alpha to zero before animate replays the fade-in on every call, even when
            // the status has not changed.
            setAlpha(0f);
            setVisibility(View.VISIBLE);
            animate().alpha(1f);

        } else {
            setStatusImageDrawable(R.drawable.check_round);
            setAlpha(0f);
            setVisibility(View.VISIBLE);
            animate().alpha(1f);
        }

        // Recorded after the drawable is set; this is the value performToggle passes on.
        this.status = status;
    }

    /**
     * Perform a toggle on the current status
     */
    private void performToggle() {
        // With no callback set, a tap does nothing.
        if (toggleCallback != null) {
            toggleCallback.onStatusChanged(status);
        }
    }

    public void showProgress() {
        statusImage.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void setStatusImageDrawable(int drawable) {
        // Below M the single-argument getDrawable is used; from M on, the drawable is resolved
        // against the context's theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusImage.setImageDrawable(getContext().getResources().getDrawable(drawable));
        } else {
            statusImage.setImageDrawable(getContext().getResources().getDrawable(drawable, getContext().getTheme()));
        }
    }

}
