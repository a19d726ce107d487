package nl.cyradex.kanta.connection;

import nl.cyradex.kanta.model.json.JsonMessage;

/**
 * Receives parsed JSON messages, plus a signal when state is reset.
 */
public interface MessageListener {

	boolean onJsonMessage(JsonMessage msg);

	void onReset();

}
