/*
 * Default style that FormUtil uses when no provider is given: every color is the R.color.black
 * resource and every font is Typeface.DEFAULT.
 */
package nl.cyradex.androidformulieren.form;

import android.graphics.Typeface;

import nl.cyradex.androidformulieren.R;
import nl.cyradex.androidformulieren.StyleProvider;

public class DefaultStyleProvider implements StyleProvider {
    public DefaultStyleProvider() {

    }

    /**
     * Returns a resource ID, not a color value; callers resolve it with getResources().getColor.
     */
    public int provideLabelTextColor() {
        return R.color.black;
    }

    public int provideHeaderTextColor() {
        return R.color.black;
    }

    public int provideTextFieldTextColor() {
        return R.color.black;
    }

    public Typeface provideHeaderFont() {
        return Typeface.DEFAULT;
    }

    public Typeface provideTextFieldFont() {
        return Typeface.DEFAULT;
    }

    public Typeface provideLabelFont() {
        return Typeface.DEFAULT;
    }

    @Override
    public int provideDividerColor() {
        return R.color.black;
    }


}
