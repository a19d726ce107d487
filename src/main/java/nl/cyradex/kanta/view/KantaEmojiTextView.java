/*
 * Emoji-capable text view that sets the MuseoSans-300 font from the app assets after each
 * constructor runs, except in the layout editor, where the default typeface stays.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiTextView;

/**
 * Text view with emoji support and the Kanta font.
 */
public class KantaEmojiTextView extends EmojiTextView {

    /**
     * Holds the constructor's context, which initFont uses to reach the assets.
     */
    private Context context;

    public KantaEmojiTextView(Context context) {
        super(context);
        this.context = context;
        initFont();
    }

    public KantaEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFont();
    }

    public KantaEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        initFont();
    }


    private void initFont() {
        if (!isInEditMode()) {
            // Each instance loads its own Typeface from assets.
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSans-300.otf"));
        }
    }

}
