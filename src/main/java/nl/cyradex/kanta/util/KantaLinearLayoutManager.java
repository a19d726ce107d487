/*
 * Supplies a RecyclerView linear layout manager whose constructors pass their arguments straight
 * to the parent.
 */
package nl.cyradex.kanta.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * Linear layout manager whose only change is that supportsPredictiveItemAnimations() always returns false.
 */
public class KantaLinearLayoutManager extends LinearLayoutManager {
	public KantaLinearLayoutManager(Context context) {
		super(context);
	}

	public KantaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public KantaLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Returning false makes RecyclerView skip the predictive pre-layout pass, so item changes
	 * animate only from the final layout.
	 */
	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}
}
