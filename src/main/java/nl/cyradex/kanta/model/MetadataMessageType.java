/*
 * Pairs channel enter and leave events with their event name strings and resolves a name back to
 * its constant.
 */
package nl.cyradex.kanta.model;

public enum MetadataMessageType {

	DID_ENTER_MESSAGE("kanta.channel.event.entered.channel"), DID_LEAVE_MESSAGE("kanta.channel.event.left.channel");

	private final String eventName;

	private MetadataMessageType(String eventName) {
		this.eventName = eventName;
	}

	public String getEventName() {
		return eventName;
	}

	/**
	 * Exact, case-sensitive match; unknown or null names return null.
	 */
	public static MetadataMessageType getFromEventName(String eventName) {
		MetadataMessageType[] values = values();
		for (MetadataMessageType value : values) {
			if (value.getEventName().equals(eventName)) {
				return value;
			}
		}
		return null;
	}

}
