/*
 * Per-element rules parsed from JSON. Boolean flags missing from the JSON stay false, so an
 * element is editable only when editable is explicitly true.
 */
package nl.cyradex.androidformulieren.form;

public class FormRestrictions {

    private boolean editable;
    private boolean required;
    private String inputType;

    public FormRestrictions() {

    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }
}
