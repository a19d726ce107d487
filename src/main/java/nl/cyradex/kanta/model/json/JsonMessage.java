package nl.cyradex.kanta.model.json;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One websocket frame: {"type": identifier, "body": any JSON}. The body stays a tree until the
 * receiver maps it to the class its type names.
 */
public class JsonMessage {

	private MessageType type;
	private JsonNode body;

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public JsonNode getBody() {
		return body;
	}

	public void setBody(JsonNode body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "JsonMessage{type=" + (type == null ? null : type.getIdentifier()) + ", body=" + body + "}";
	}

}
