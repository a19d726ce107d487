/*
 * Lists each message kind with the content type strings that identify it. selectMessageType
 * resolves an incoming string to a constant, and Message.asTransientMessage sends the first string
 * of a constant's list.
 */
package nl.cyradex.kanta.model;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import nl.cyradex.kanta.conversation.notice.NoticeType;

public enum MessageType {

	TEXT_MESSAGE("text/plain"),
	/**
	 * Both strings resolve to this constant; the first, image/jpg, is the one used when sending.
	 */
	PHOTO_MESSAGE("image/jpg", "image/jpeg"),
	@Deprecated
	METADATA_MESSAGE("application/kanta+meta"),
	CHANNEL_SUBJECT("application/kanta+channelsubject"),
	UPDATE_USERINFO_MESSAGE("application/kanta+updateuserinfo"),
	BUSINESSCARD_REQUEST_MESSAGE("application/kanta+businesscardRequest"),
	BUSINESSCARD_RESULT_MESSAGE("application/kanta+businesscardResult"),
	PROFILE_REQUEST_MESSAGE("application/kanta+profileRequest"),
	PROFILE_FORM_MESSAGE("application/kanta+profileForm"),

	SEARCH_USERS_QUERY("application/kanta+searchUsersQuery"),
	SEARCH_USERS_RESULT("application/kanta+searchUsersResult"),

	PROFILE_UPDATE("application/kanta+profileUpdate"),
	PROFILE_UPDATE_RESULT("application/kanta+profileUpdateResult"),

	STATUS_LOCATION_UPDATE("application/kanta+statusLocationUpdate"),
	STATUS_LOCATION_UPDATE_RESULT("application/kanta+statusLocationResult"),

	SERVICE_SUBSCRIPTION_UPDATE("application/kanta+serviceSubscriptionUpdate"),

	FAILED_REQUEST_RESPONSE_MESSAGE("application/kanta+failedRequestResponseMessage"),

	/**
	 * The content type comes from NoticeType's MIME type when the enum is initialized.
	 */
	METADATA_TEXT_MESSAGE(NoticeType.METADATA_TEXT_MESSAGE.getMimeType());

	private List<String> contentTypes;

	/**
	 * Arrays.asList gives a fixed-size list backed by the varargs array, so callers cannot add or
	 * remove entries.
	 */
	MessageType(String... contentTypes) {
		this.contentTypes = Arrays.asList(contentTypes);
	}

	public List<String> getContentTypes() {
		return contentTypes;
	}

	/**
	 * Exact, case-sensitive match scanning constants in declaration order, then each list, so the
	 * first constant listing a string wins; "image/jpeg" returns PHOTO_MESSAGE. Unknown or null
	 * input logs a warning and returns null, which callers must handle.
	 */
	public static MessageType selectMessageType(String contentType) {
		MessageType[] messageTypes = MessageType.values();
		for (MessageType messageType : messageTypes) {
			for (String type : messageType.contentTypes) {
				if (type.equals(contentType)) {
					return messageType;
				}
			}
		}
		Log.w("KANTA-CONNECT", "Unknown content type found: " + contentType);
		return null;
	}

}
