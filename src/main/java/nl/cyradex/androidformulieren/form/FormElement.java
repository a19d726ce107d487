/*
 * Plain data holder for one form entry, filled by Jackson from the entry JSON through its
 * no-argument constructor and setters. elementType decides which view ElementViewFactory builds,
 * and value and label supply its text. restrictions decides editability, and a null restrictions
 * object means the field is read-only.
 */
package nl.cyradex.androidformulieren.form;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class FormElement {

    private FormElementType elementType;
    private String value;
    private String label;
    private String placeholder;
    private FormRestrictions restrictions;
    /**
     * Excluded from JSON mapping; FormUtil sets it from the entry's JSON key after parsing.
     */
    @JsonIgnore
    private String elementKey;


    public FormElement() {

    }

    public FormElementType getElementType() {
        return elementType;
    }

    public void setElementType(FormElementType elementType) {
        this.elementType = elementType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public FormRestrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(FormRestrictions restrictions) {
        this.restrictions = restrictions;
    }

    public String getElementKey() {
        return elementKey;
    }

    public void setElementKey(String elementKey) {
        this.elementKey = elementKey;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
