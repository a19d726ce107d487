/*
 * Turns a form JSON object into one vertical LinearLayout and collects the editable fields it
 * creates, so their answers can be read back later. JSONToFormView walks sections, blocks and
 * entries, and parses each entry into a FormElement with Jackson. It asks ElementViewFactory for
 * header, label, divider and field views, and registers editable fields in editableFields.
 * editableFieldsToJson must run after that parse, because it reads only fields that have already
 * been registered.
 */
package nl.cyradex.androidformulieren;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.cyradex.androidformulieren.form.DefaultStyleProvider;
import nl.cyradex.androidformulieren.form.FormElement;
import nl.cyradex.androidformulieren.form.FormElementType;
import nl.cyradex.androidformulieren.form.IFormEditableField;
import nl.cyradex.androidformulieren.form.ProfileFormAnswer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormUtil {

    private Context context;
    private String formKey;
    /**
     * Filled by JSONToFormView and never cleared, so parsing twice with one instance keeps the
     * fields from both forms.
     */
    private ArrayList<IFormEditableField> editableFields;
    private StyleProvider styleProvider;

    //Json keys
    private static final String KEY_SECTIONS = "sections";
    private static final String KEY_VALUE = "value";
    private static final String KEY_FORM_KEY = "formKey";


    public FormUtil(Context context) {
        this.context = context;
        styleProvider = new DefaultStyleProvider();
        editableFields = new ArrayList<>();
    }

    public FormUtil(Context context, StyleProvider styleProvider) {
        this.context = context;
        this.styleProvider = styleProvider;
        editableFields = new ArrayList<>();
    }

    /**
     * Returns a fresh default only when null was passed to the second constructor; the stored
     * field itself stays null.
     */
    public StyleProvider getStyleProvider() {
        if (styleProvider == null) {
            return new DefaultStyleProvider();
        } else {
            return styleProvider;
        }
    }

    /**
     * Parse Form json into view;
     */
    public LinearLayout JSONToFormView(JSONObject formDataJson) {
        LinearLayout overview = new LinearLayout(context);
        overview.setOrientation(LinearLayout.VERTICAL);
        // Padding of 15 base units on all sides, multiplied by the display density.
        int pad = DensityConverter.getInstance(context).pxIntToDp(15);
        overview.setPadding(pad, pad, pad, pad);
        overview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ObjectMapper mapper = new ObjectMapper();

        try {
            // A missing formKey or sections entry throws JSONException, so nothing is rendered and
            // the empty padded layout is returned.
            formKey = formDataJson.getString(KEY_FORM_KEY);
            JSONArray sections = formDataJson.getJSONArray(KEY_SECTIONS);

            // The expected shape is: sections is an array of objects, each mapping a block name to
            // an array of entry objects, and each entry maps an element key to its element JSON.
            // Views are added in that nesting order, and within an object they follow the
            // JSONObject key iterator.
            for (int i = 0; i < sections.length(); i++) {
                JSONObject currentSection = sections.getJSONObject(i);

                Iterator<String> keys = currentSection.keys();
                while (keys.hasNext()) {
                    String currentBlock = keys.next();
                    JSONArray blockArray = currentSection.getJSONArray(currentBlock);

                    for (int blockEntry = 0; blockEntry < blockArray.length(); blockEntry++) {
                        JSONObject currentEntry = blockArray.getJSONObject(blockEntry);

                        Iterator<String> blockKeys = currentEntry.keys();
                        while(blockKeys.hasNext()) {
                            String blockKey = blockKeys.next();

                            // The entry value is fetched as a string and parsed by Jackson.
                            // elementKey is @JsonIgnore, so it is filled from the JSON key right
                            // after parsing.
                            String entryJson = currentEntry.getString(blockKey);
                            FormElement formElement = mapper.readValue(entryJson, FormElement.class);

                            formElement.setElementKey(blockKey);

                            // Headers get a divider 2 units high with a 10-unit gap below it.
                            // Other elements get an optional label followed by a 1-unit divider,
                            // then the field itself.
                            if (formElement.getElementType() == FormElementType.HEADER) {
                                overview.addView(ElementViewFactory.createViewFromElement(formElement, styleProvider, context));
                                overview.addView(ElementViewFactory.createDivider(context, styleProvider, 2, 10));
                            } else {
                                View label = ElementViewFactory.createLabel(context, formElement, styleProvider);
                                if (label != null) {
                                    overview.addView(label);
                                    overview.addView(ElementViewFactory.createDivider(context, styleProvider, 1, 2));
                                }
                                View viewElement = ElementViewFactory.createViewFromElement(formElement, styleProvider, context);
                                // This cast depends on createTextFieldView returning a
                                // FormEditText under exactly this editable condition.
                                if (formElement.getRestrictions() != null && formElement.getRestrictions().isEditable()) {
                                    editableFields.add((IFormEditableField) viewElement);
                                }
                                overview.addView(viewElement);
                            }
                        }
                    }
                }
            }
        } catch (JSONException|IOException e) {
            // A failure partway through keeps every view added so far, so the caller receives a
            // partly built form and no exception.
            Log.e("AndroidFormulieren", "Exception while parsing json to view", e);
        }

        return overview;
    }

    public List<ProfileFormAnswer> editableFieldsToJson() throws JSONException {

        List<ProfileFormAnswer> answers = new ArrayList<>();

        // Produces one answer per registered field, in registration order, with the value read
        // through getValue at call time.
        for (IFormEditableField field : editableFields) {
            ProfileFormAnswer formAnswer = new ProfileFormAnswer();
            formAnswer.setKey(field.getKey());
            formAnswer.setValue(field.getValue());

            answers.add(formAnswer);
        }

        return answers;
    }

    public ArrayList<IFormEditableField> getEditableFields() {
        return editableFields;
    }
}
