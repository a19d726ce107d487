/*
 * Abstract RecyclerView holder whose checked state slides the row container left by the title's
 * width and reveals an action view, and slides it back and hides the action view when unchecked.
 * Only the container is found here, so subclasses must set titleView and actionView before
 * setChecked or toggle is called.
 */
package nl.cyradex.kanta.view;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.cyradex.kanta.R;

/**
 * {@link RecyclerView.ViewHolder} class for the swipe check items
 */
public abstract class SwipeCheckableViewHolder extends RecyclerView.ViewHolder implements Checkable {

    protected ViewGroup container;
    protected boolean checked;
    protected TextView titleView;
    protected RelativeLayout actionView;

    public SwipeCheckableViewHolder(View itemView) {
        super(itemView);
        // The cast requires listItemContainer to be a LinearLayout.
        container = (LinearLayout) itemView.findViewById(R.id.listItemContainer);
    }

    /**
     * Get the width of the title view to translate the container with
     */
    private double getTitleWidth() {
        // Read at call time, so a title that has not been laid out yet has width zero and the
        // container does not move.
        return titleView.getWidth();
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag changes at once, while the slide takes 300 ms to finish.
        this.checked = checked;

        float translation = (float) getTitleWidth();

        if(checked) {
            actionView.setVisibility(View.VISIBLE);
            // Setting x to minus the title width, for example -240 for a 240 px title, places the
            // container's left edge 240 px left of its parent's.
            ObjectAnimator animator = ObjectAnimator.ofFloat(container, "x", -translation);
            animator.setDuration(300);
            animator.start();
        } else {
            actionView.setVisibility(View.GONE);
            // Animating x back to 0 puts the container's left edge on its parent's left edge.
            ObjectAnimator animator = ObjectAnimator.ofFloat(container, "x", 0);
            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
