/*
 * TextView that applies the MuseoSans-500 font from the app assets in every constructor, so it
 * works both when built in code and when inflated from XML. The font is skipped in the layout
 * editor, where isInEditMode is true, so previews render with the default typeface.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class KantaBoldTextView extends TextView {

    public KantaBoldTextView(Context context) {
        super(context);
        initFont();
    }

    public KantaBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public KantaBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont();
    }

    public KantaBoldTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFont();
    }

    private void initFont() {
        if (!isInEditMode()) {
            // Each new instance loads its own Typeface from assets.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans-500.otf"));
        }
    }

}
