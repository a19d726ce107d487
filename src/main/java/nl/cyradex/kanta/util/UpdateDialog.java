/*
 * Shows at most one update prompt at a time, keeping all state in static fields shared across the
 * app. show() records the message and, unless it was already shown today, tries to display it on
 * the last activity given. showOnActivity() also attaches a later activity, so a stored message
 * appears there. The dialog cannot be cancelled by back. OK clears the message, while Update opens
 * the store listing for this app and finishes the activity.
 */
package nl.cyradex.kanta.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;

import org.joda.time.DateTime;

public class UpdateDialog {

	private static final String LAST_DIALOG_DATE_KEY = "last.dialog.date";

	private static KantaBaseActivity activity;

	public static String dialogMessage;

	private static Dialog dialog;
	private static boolean dialogShown;

	/**
	 * Shows a dialog with a message and a close and an update button. A check can be made to determine if the dialog is already shown today.
	 * 
	 * @param dialogMessage
	 * @param ignoreWasShownToday
	 *            When true the dialog ignores if it has been shown today.
	 */
	public static void show(String dialogMessage, boolean ignoreWasShownToday) {
		UpdateDialog.dialogMessage = dialogMessage;
		// wasShownToday has a side effect: when it returns false it stores the current time, so a
		// second call on the same day returns true.
		if (ignoreWasShownToday || !wasShownToday()) {
			showOnActivity(activity);
		}
	}

	private static boolean wasShownToday() {
		SharedPreferences sharedPreferences = KantaApplication.getInstance().getApplicationContext()
				.getSharedPreferences("kanta.prefs", Context.MODE_PRIVATE);
		long mLastShownDate = sharedPreferences.getLong(LAST_DIALOG_DATE_KEY, -1);
		DateTime lastShownDate = new DateTime(mLastShownDate);

		// check if the day of year has changed
		DateTime now = new DateTime();
		// A new day is detected by a later day-of-year, by today being the first of the year when
		// the last date was not, or by a different year; -1 means nothing was stored. Example:
		// last shown on day 200 and now day 201 of the same year, so the time is saved and false
		// returned.
		if (mLastShownDate == -1 || now.dayOfYear().get() > lastShownDate.dayOfYear().get()
				|| (now.dayOfYear().get() == 1 && lastShownDate.dayOfYear().get() != 1)
				|| now.getYear() != lastShownDate.getYear()) {
			// store date in shared preferences
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			sharedPreferencesEditor.putLong(LAST_DIALOG_DATE_KEY, now.getMillis());
			sharedPreferencesEditor.apply();
		} else {
			return true;
		}
		return false;
	}

	public static void showOnActivity(KantaBaseActivity activity) {
		UpdateDialog.activity = activity;
		// Nothing appears without a stored message and an activity, or while a dialog is already
		// pending or open; the flag is set before posting, so a second call before the UI thread
		// runs is ignored.
		if (dialogMessage != null && UpdateDialog.activity != null && !dialogShown) {
			dialogShown = true;
			UpdateDialog.activity.runOnUiThread(new Runnable() {
				public void run() {
					if (!UpdateDialog.activity.isFinishing()) {
						dialog = createDialog();
						dialog.show();
					} else {
						// If the activity is finishing, the flag is reset so the message can be
						// shown on the next activity passed in.
						dialogShown = false;
					}
				}
			});
		}
	}

	private static Dialog createDialog() {
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_kanta, null);
		final Dialog dialog = new Dialog(activity, R.style.Theme_KantaDialog);

		TextView okButton = (TextView) dialogView.findViewById(R.id.dialog_button);
		okButton.setText(R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialogMessage = null;
				dialogShown = false;
			}
		});

		TextView updateButton = (TextView) dialogView.findViewById(R.id.dialog_button_update);
		updateButton.setText(R.string.update_now);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=nl.cyradex.kanta"));
				activity.startActivity(intent);
				dialog.cancel();
				dialogShown = false;
				dialogMessage = null;
				activity.finish();
			}
		});

		TextView dialogTextView = (TextView) dialogView.findViewById(R.id.dialog_message);
		dialogTextView.setText(dialogMessage);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		return dialog;
	}

	public static void dismiss() {
		if (dialogShown && dialog != null) {
			dialog.dismiss();
		}
	}
}
