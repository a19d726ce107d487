/*
 * Address-book message that carries a profile form as a raw org.json JSONObject, beside the
 * inherited messageId.
 */
package nl.cyradex.kanta.model.messages;

import org.json.JSONObject;

public class ProfileFormMessage extends AddressBookMessage {

	private JSONObject form;

	public void setForm(JSONObject jsonObject) {
		this.form = jsonObject;
	}

	public JSONObject getForm() {
		return form;
	}

}
