package nl.cyradex.kanta.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores drags: CreateGroupConversationActivity moves between its steps from code
 * only, after checking the group subject.
 */
public class DisabledDragViewPager extends ViewPager {

    public DisabledDragViewPager(Context context) {
        super(context);
    }

    public DisabledDragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
