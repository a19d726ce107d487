/*
 * Carries a single int count, which reads zero when never set.
 */
package nl.cyradex.kanta.model.json.channel.message;

import nl.cyradex.kanta.model.json.MessageBody;

public class UpdateUnreadMessageCountBody extends MessageBody {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
