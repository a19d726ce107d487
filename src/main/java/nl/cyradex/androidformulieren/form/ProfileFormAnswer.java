/*
 * Key and value pair produced by FormUtil.editableFieldsToJson, one per editable field, with the
 * value captured at collection time.
 */
package nl.cyradex.androidformulieren.form;

public class ProfileFormAnswer {
    private String key;
    private String value;



    public ProfileFormAnswer() {

    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
