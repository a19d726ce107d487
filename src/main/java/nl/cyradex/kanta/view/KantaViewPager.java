package nl.cyradex.kanta.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager; the sign-up pages hold it to move on to the next page.
 */
public class KantaViewPager extends ViewPager {

    public KantaViewPager(Context context) {
        super(context);
    }

    public KantaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
