/*
 * EditText that loads the MuseoSans-300 font from the app assets in each of its constructors, so
 * it applies whether the field is built in code or inflated from XML. In the layout editor the
 * asset load is skipped and the default typeface stays.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class KantaEditText extends EditText {
    public KantaEditText(Context context) {
        super(context);
        initFont();
    }

    public KantaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public KantaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont();
    }

    public KantaEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFont();
    }

    private void initFont() {
        // isInEditMode is true in layout previews.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans-300.otf"));
        }
    }
}
