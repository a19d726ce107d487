/*
 * Supplies the colors and typefaces that ElementViewFactory applies. Color methods return resource
 * IDs that are resolved through Context resources, while font methods return Typeface objects that
 * are used directly.
 */
package nl.cyradex.androidformulieren;

import android.graphics.Typeface;

public interface StyleProvider {
    public int provideLabelTextColor();

    public int provideHeaderTextColor();

    public int provideTextFieldTextColor();

    public Typeface provideHeaderFont();

    public Typeface provideTextFieldFont();

    public Typeface provideLabelFont();

    public int provideDividerColor();


}
