/*
 * Runs the PIN entry screen on top of the lollipin AppLockActivity, supplying its layout and
 * prompts and reacting to the outcome. A successful entry sets the application keep-alive flag. On
 * start, the PinLockManager's last session is reset only when that flag is not set, and the header
 * text is chosen from the settings extra. Pressing back returns RESULT_PIN_CLOSED and, in unlock
 * mode, also closes the activity that PinLockManager holds. Entering the last digit starts the PIN
 * check at once.
 */
package nl.cyradex.kanta.activity;

import android.os.Bundle;
import android.util.Log;

import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.PinLockManager;
import nl.cyradex.kanta.view.KantaTextView;

public class KantaPinActivity extends AppLockActivity
{
	/**
	 * Result code set on back, so the caller can tell that the PIN screen was dismissed and not
	 * completed.
	 */
	public final static int RESULT_PIN_CLOSED = 19;
	public static final String PIN_LOCK_TAG = "PinLock";
	/**
	 * Boolean extra read in onStart: when true the header shows the settings-unlock title,
	 * otherwise the plain PIN title.
	 */
	public static final String PIN_SETTINGS_EXTRA = "pinsettings_key";

	@Override
	public void showForgotDialog()
	{
		// Not implemented
	}

	@Override
	public void onPinFailure(final int attempts)
	{
		Log.e("pin", "failed");
	}

	@Override
	public void onPinSuccess(final int attempts)
	{
		KantaApplication.setKeepAlive(true);
	}

	@Override
	public int getContentView()
	{
		return R.layout.activity_kanta_pin;
	}

	@Override
	public String getStepText(final int step)
	{
		// Steps outside the four handled cases leave this null, so the library receives no prompt
		// text for them.
		String text = null;
		switch (step)
		{
			case AppLock.UNLOCK_PIN:
				text = getString(R.string.pin_code_step_unlock);
				break;
			case AppLock.ENABLE_PINLOCK:
				text = getString(R.string.pin_code_step_create);
				break;
			case AppLock.CONFIRM_PIN:
				text = getString(R.string.pin_code_step_enable_confirm);
				break;
			case AppLock.CHANGE_PIN:
				text = getString(R.string.pin_code_step_change);
				break;
			default:
				break;
		}
		return text;
	}

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_PIN_CLOSED);
		// The "type" extra defaults to 0. Only in unlock mode, and only while PinLockManager still
		// holds an activity, is that activity finished together with this one.
		if (getIntent().getIntExtra("type", 0) == AppLock.UNLOCK_PIN && PinLockManager.getInstance().getActivity() != null)
		{
			PinLockManager.getInstance().getActivity().finish();
		}
		finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Without keep-alive, the stored last session is cleared on every start, so timing
		// restarts from this screen.
		if(!KantaApplication.isKeepAlive())
		{
			PinLockManager.getInstance().resetLastSession();
		}

		final Bundle bundle = getIntent().getExtras();
		// change the title on the top of UI under some conditions
		((KantaTextView) findViewById(R.id.pincode_header)).setText(
				bundle.getBoolean(PIN_SETTINGS_EXTRA) ? getResources().getString(R.string.unlock_pin_settings)
						: getResources().getString(R.string.pin_code));
	}

	@Override
	public void onRippleAnimationEnd()
	{
		// Intentionally left empty
	}


	@Override
	public void onKeyboardClick(final KeyboardButtonEnum keyboardButton)
	{
		super.onKeyboardClick(keyboardButton);
		// Once the typed code reaches the configured length, the check runs immediately, without
		// any confirm key.
		if (mPinCode.length() == getPinLength())
		{

			onPinCodeInputed();
		}
	}
}
