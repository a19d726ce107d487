/*
 * Emoji-capable edit text that sets the MuseoSans-300 font from the app assets after each
 * constructor runs, except in the layout editor, where the default typeface stays.
 */
package nl.cyradex.kanta.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Edit text with emoji support and the Kanta font.
 */
public class KantaEmojiEditText extends com.vanniktech.emoji.EmojiEditText {

    /**
     * Holds the constructor's context, which initFont uses to reach the assets.
     */
    private Context context;

    public KantaEmojiEditText(Context context) {
        super(context);
        this.context = context;
        initFont();
    }

    public KantaEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFont();
    }

    public KantaEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
