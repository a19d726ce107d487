/*
 * Contract for rendered fields whose current text FormUtil collects as keyed answers.
 */
package nl.cyradex.androidformulieren.form;

import android.view.View;

public interface IFormEditableField  {
    public String getValue();
    public String getKey();
    public View getView();
    public void enableEditing(boolean focus);
}
