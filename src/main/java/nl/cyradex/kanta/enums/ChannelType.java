/*
 * Maps each kind of channel to its media-type string, which toString and getValue return and
 * fromValue turns back into a constant.
 */
package nl.cyradex.kanta.enums;

/**
 * Enum of available channel types
 * 
 */
public enum ChannelType {

	CONVERSATION("application/kanta+conversation"),
	HIDDEN_PARTICIPANTS("application/kanta+hiddenParticipantsConversation"),
	QUERY("application/kanta+query"),
	META("application/kanta+meta");

	String value;

	ChannelType(String value) {
		this.value = value;
	}

	@Override
    public String toString() {
		return value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Matches ignoring case, so "APPLICATION/KANTA+QUERY" gives QUERY; unknown text or null
	 * matches no constant and gives null.
	 */
	public static ChannelType fromValue(String value) {
		for (ChannelType channelType : values()) {
			if (channelType.getValue().equalsIgnoreCase(value)) {
				return channelType;
			}
		}

		return null;
	}
}
