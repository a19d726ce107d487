/*
 * Maps a content type string to an enum constant and offers a case-insensitive lookup back from
 * the string.
 */
package nl.cyradex.kanta.model;

public enum MessageContentType {
	UPDATE_USER_INFO("application/kanta+updateuserinfo");

	private final String contentType;

	private MessageContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Linear scan with equalsIgnoreCase, so "APPLICATION/KANTA+UPDATEUSERINFO" finds
	 * UPDATE_USER_INFO; unknown or null input returns null.
	 */
	public static MessageContentType byMessageContentType(String contentType) {
		MessageContentType[] messageContentTypes = values();
		for (MessageContentType messageContentType : messageContentTypes) {
			if (messageContentType.getContentType().equalsIgnoreCase(contentType))
				return messageContentType;
		}
		return null;
	}
}
