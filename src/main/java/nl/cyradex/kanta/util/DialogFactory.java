/*
 * Creates the app's dialogs with the shared dialog theme and no title bar. It offers a plain
 * dialog, a bottom-anchored sliding item list, and a two-button confirm dialog whose clicks are
 * handed to a ConfirmListener along with the dialog.
 */
package nl.cyradex.kanta.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import nl.cyradex.kanta.R;

public class DialogFactory {

    /**
     * Used by createDialog and createBuilder; createConfirmDialog names the same style directly.
     */
    private static int themeId = R.style.Theme_KantaDialog;

    public static Dialog createDialog(Context context){
        Dialog dialog = new Dialog(context,themeId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public static AlertDialog createListDialog(Context context,String[] list,DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = createBuilder(context);
        builder.setItems(list, onClickListener);
        AlertDialog dialog = builder.create();
        // The slide animation and bottom gravity make the list appear as a sheet rising from the
        // screen's lower edge.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideUpDownAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

	public static Dialog createConfirmDialog(Context context, final String posButtonText, final String negBtnText, String confirmMsg, final ConfirmListener listener) {
		final Dialog dialog = new Dialog(context, R.style.Theme_KantaDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_kanta, null);
        // In the dialog_kanta layout, the update button acts as the positive button and the plain
        // dialog button as the negative one, which gets the cancel background.
        TextView posBtn = (TextView) view.findViewById(R.id.dialog_button_update);
        TextView negBtn = (TextView) view.findViewById(R.id.dialog_button);

        negBtn.setText(negBtnText);
        negBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_background_cancel));
        posBtn.setText(posButtonText);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(confirmMsg);

        // Neither click dismisses the dialog here; the listener receives it and decides whether to
        // close it.
        negBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    listener.onCancel(dialog);
		    }
	    });

		posBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onConfirm(dialog);
			}
		});

        dialog.setContentView(view);
        return dialog;
    }

    public static AlertDialog.Builder createBuilder(Context context){
        // Wrapping the context applies the dialog theme to every dialog the builder creates.
        return new AlertDialog.Builder(new ContextThemeWrapper(context,themeId));
    }

	public interface ConfirmListener{
		public void onConfirm(Dialog dialog);
		public void onCancel(Dialog dialog);
	}

}
