/*
 * Builds styled Android views for parsed form elements. A dispatcher picks header or text-field
 * construction from the element type, and separate public helpers make the label above a field and
 * thin divider lines. Colors come from the StyleProvider as resource IDs resolved through the
 * Context, while fonts are applied as given. Every size or margin goes through the
 * DensityConverter singleton, which multiplies it by the display density. Each view gets
 * full-width, wrap-content LinearLayout parameters, so the results are meant to be stacked in a
 * vertical LinearLayout.
 */
package nl.cyradex.androidformulieren;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.cyradex.androidformulieren.form.FormEditText;
import nl.cyradex.androidformulieren.form.FormElement;

public class ElementViewFactory {

    //Dimensions
    public final static int FOUR_PX = 4;
    public final static int TEN_PX = 10;

    //Text sizes
    public final static int TEXTFIELD_TEXT_SIZE = 15;
    public final static int LABEL_TEXT_SIZE = 18;
    public final static int HEADER_TEXT_SIZE = 20;

    /**
     * Get view from {@link nl.cyradex.androidformulieren.form.FormElement} for given Context
     *
     * @return The element rendered as a {@link android.view.View}
     */
    public static View createViewFromElement(FormElement element, StyleProvider styleProvider, Context context) {
        return createViewForElement(context, element, styleProvider);
    }

    /**
     * Creates the actual view for the element based on its type
     * @return newly created view
     */
    private static View createViewForElement(Context context, FormElement element, StyleProvider styleProvider) {

        View view = null;

        // Only HEADER and TEXTFIELD produce a view, and any other constant leaves view null. A
        // null element type, which FormElementType.createEnum returns for an unknown string, makes
        // this enum switch throw a NullPointerException.
        switch (element.getElementType()) {
            case HEADER:
                view = createHeaderView(context, element, styleProvider);
                break;
            case TEXTFIELD:
                view = createTextFieldView(context, element, styleProvider);
                break;
        }

        return view;
    }

    /**
     * Create simple Label, a TextView with the label text and styling;
     */
    public static View createLabel(Context context, FormElement element, StyleProvider styleProvider) {
        TextView label = null;
        // Returns null when the element has no label, so callers must check; FormUtil then skips
        // both the label and its divider.
        if (element.getLabel() != null) {
            label = new TextView(context);
            label.setTextColor(context.getResources().getColor(styleProvider.provideLabelTextColor()));
            label.setText(element.getLabel());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE);
            label.setTypeface(styleProvider.provideLabelFont());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top margin only, which separates the label from whatever sits above it.
            layoutParams.setMargins(0, DensityConverter.getInstance(context).pxIntToDp(TEN_PX), 0, 0);
            label.setLayoutParams(layoutParams);
        }
        return label;
    }

    /**
     * Create headerview, a Textview with header text and styling
     * @return newly created View
     */
    private static View createHeaderView(Context context, FormElement element, StyleProvider styleProvider) {


        TextView view = new TextView(context);
        // A header with no value still yields an empty TextView, so the divider added after it
        // keeps its place.
        if (element.getValue() != null) {
            view.setText(element.getValue());
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADER_TEXT_SIZE);
        view.setTextColor(context.getResources().getColor(styleProvider.provideHeaderTextColor()));
        view.setTypeface(styleProvider.provideHeaderFont());

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 10 above and 4 below, both scaled by density.
        layoutParams.setMargins(0, DensityConverter.getInstance(context).pxIntToDp(TEN_PX), 0, DensityConverter.getInstance(context).pxIntToDp(FOUR_PX));
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * Create a view displaying a short text string, either an EditText or a simple TextView with styling
     * @return newly created View
     */
    private static View createTextFieldView(Context context, FormElement element, StyleProvider styleProvider) {
        TextView textView;

        // Missing restrictions or editable false gives a read-only TextView. Only the editable
        // case creates a FormEditText carrying the element key, and FormUtil relies on this when
        // it casts the result to IFormEditableField.
        if (element.getRestrictions() == null || !element.getRestrictions().isEditable()) {
            textView = new TextView(context);
        } else {
            textView = new FormEditText(context, element.getElementKey());
            // Starts disabled, so the field looks like plain text until enableEditing(true) is
            // called on it.
            textView.setEnabled(false);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The hint appears only for a labelled field with no value. For example, value "" with
        // label "Name" shows "-", while an unlabelled empty field stays blank.
        if (element.getValue() != null && !element.getValue().isEmpty()) {
            textView.setText(element.getValue());
        } else if (element.getLabel() != null) {
            textView.setHint("-");
        }

        textView.setTextColor(context.getResources().getColor(
                styleProvider.provideTextFieldTextColor()
        ));
        textView.setTypeface(styleProvider.provideTextFieldFont());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXTFIELD_TEXT_SIZE);
        // A transparent background color and zero padding replace the default EditText background
        // and inset, so editable and read-only fields line up.
        textView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        textView.setPadding(0, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, DensityConverter.getInstance(context).pxIntToDp(TEN_PX), 0, DensityConverter.getInstance(context).pxIntToDp(TEN_PX));
        textView.setLayoutParams(layoutParams);

        return textView;
    }

    public static View createDivider(Context context, StyleProvider styleProvider, int height, int bottomMargin) {
        View view = new View(context);
        // Both the height and the bottom margin are density-scaled; FormUtil passes 2 and 10 under
        // headers, and 1 and 2 under labels.
        int heightDp = DensityConverter.getInstance(context).pxIntToDp(height);
        int bottomMarginDp = DensityConverter.getInstance(context).pxIntToDp(bottomMargin);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightDp);
        layoutParams.setMargins(0, 0, 0, bottomMarginDp);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(context.getResources().getColor(styleProvider.provideDividerColor()));

        return view;
    }
}
