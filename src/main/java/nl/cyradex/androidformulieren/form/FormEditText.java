/*
 * An EditText that remembers the form element key it was created for, so FormUtil can pair that
 * key with the field's current text. ElementViewFactory creates it disabled and unpadded, and
 * enableEditing switches between that read-only look and an editable, padded state.
 */
package nl.cyradex.androidformulieren.form;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import nl.cyradex.androidformulieren.DensityConverter;

public class FormEditText extends EditText implements IFormEditableField {

    private String key;

    public FormEditText(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    public String getValue() {
        return this.getText().toString();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void enableEditing(boolean focus) {
        // Passing true enables focus and adds 10-by-8 density-scaled padding; passing false
        // disables the field and restores zero padding.
        this.setEnabled(focus);
        this.setFocusableInTouchMode(focus);
        if (focus) {
            int pad = DensityConverter.getInstance(getContext()).pxIntToDp(10);
            int padHeight = DensityConverter.getInstance(getContext()).pxIntToDp(8);
            this.setPadding(pad, padHeight, pad, padHeight);
        } else {
            this.setPadding(0, 0, 0, 0);
        }
    }
}
