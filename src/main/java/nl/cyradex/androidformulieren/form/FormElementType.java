/*
 * Lists the element kinds that ElementViewFactory can render, each tied to the string that stands
 * for it in form JSON. Jackson builds constants through createEnum, which looks the string up in a
 * map filled once when the class loads.
 */
package nl.cyradex.androidformulieren.form;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum FormElementType {
    HEADER("HEADER"),
    TEXTFIELD("TEXTFIELD");

    private final String value;
    private static HashMap<String, FormElementType> typesByValue = new HashMap<String, FormElementType>();

    static {
        for (FormElementType formElementType : FormElementType.values()) {
            typesByValue.put(formElementType.getValue(), formElementType);
        }
    }

    FormElementType(String value) {
        this.value = value;
    }

    @JsonCreator
    public static FormElementType createEnum(String name) {
        // Requires an exact, case-sensitive match; an unknown or null name returns null instead of
        // throwing.
        return typesByValue.get(name);
    }

    @JsonValue
    public String getValue() {
        return value;
    }
}
