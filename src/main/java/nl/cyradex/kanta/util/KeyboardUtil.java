/*
 * Shows or hides the soft keyboard for a view through a caller-supplied InputMethodManager, and
 * only logs an error when that manager is null.
 */
package nl.cyradex.kanta.util;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil
{
	public static void showKeyboard(InputMethodManager inputMethodManager, View editText)
	{
		if (inputMethodManager != null)
		{
			inputMethodManager.showSoftInput(editText, 0);
		}
		else
		{
			Log.e("KANTA KeyBoardUtil", "InputMethodManager is null while trying to show keyboard");
		}
	}

	public static void hideKeyboard(InputMethodManager inputMethodManager, View editText)
	{
		if (inputMethodManager != null)
		{
			// Hiding goes through the view's window token, so the view has to be attached to a
			// window.
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		else
		{
			Log.e("KANTA KeyBoardUtil", "InputMethodManager is null while trying to hide keyboard");
		}
	}
}
