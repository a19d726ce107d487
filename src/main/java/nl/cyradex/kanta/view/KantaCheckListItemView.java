/*
 * Row layout whose child with id check is shown or hidden to follow the row's activated state. The
 * check view is looked up only once inflation finishes, so any setActivated call that comes
 * earlier changes the activated flag but leaves the check untouched.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import nl.cyradex.kanta.R;

public class KantaCheckListItemView extends LinearLayout {

    private View checkView;

    public KantaCheckListItemView(Context context) {
        this(context, null);
    }

    public KantaCheckListItemView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public KantaCheckListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkView = findViewById(R.id.check);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if(checkView != null) {
            // INVISIBLE rather than GONE keeps the check's space, so the row's content does not
            // shift when the check toggles.
            checkView.setVisibility(activated ? VISIBLE : INVISIBLE);
            invalidate();
            requestLayout();
        }
    }
}
