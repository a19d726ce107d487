/*
 * Supplies the form library's StyleProvider with the app's styling: all text kinds share one
 * colour, dividers use the main colour, and every font slot returns the same Typeface. The colour
 * methods return resource IDs, not resolved colour values.
 */
package nl.cyradex.kanta.util;

import android.graphics.Typeface;

import nl.cyradex.androidformulieren.StyleProvider;
import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;

public class KantaStyleProvider implements StyleProvider {
	
	private Typeface typeface;
	
	public KantaStyleProvider() {
		// The font is loaded from assets once per provider instance, so the application singleton
		// must already exist when this is constructed.
		typeface = Typeface.createFromAsset(KantaApplication.getInstance().getApplicationContext().getAssets(), "fonts/MuseoSans-300.otf");
	}

	@Override
	public int provideLabelTextColor() {
		return R.color.dark_text_color;
	}

	@Override
	public int provideHeaderTextColor() {
		return R.color.dark_text_color;
	}

	@Override
	public int provideTextFieldTextColor() {
		return R.color.dark_text_color;
	}

	@Override
	public int provideDividerColor() {
		return R.color.main_color_kanta;
	}

	@Override
	public Typeface provideHeaderFont() {
		return typeface;
	}

	@Override
	public Typeface provideLabelFont() {
		return typeface;
	}

	@Override
	public Typeface provideTextFieldFont() {
		return typeface;
	}
}
