package nl.cyradex.kanta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the sign-up pages. It ignores drags: the pages advance through their own buttons, which
 * check the input first, and SignUpActivity steps back with scrollToPage.
 */
public class SignUpViewPager extends KantaViewPager {

    public SignUpViewPager(Context context) {
        super(context);
    }

    public SignUpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToPage(int page, boolean smooth) {
        setCurrentItem(page, smooth);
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
