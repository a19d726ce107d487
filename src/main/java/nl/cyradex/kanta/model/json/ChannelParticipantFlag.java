/*
 * String constants for the participant flags admin, read-only and no-notifications.
 */
package nl.cyradex.kanta.model.json;

public class ChannelParticipantFlag {
	public static final String ADMIN = "admin";
	public static final String READ_ONLY = "read-only";
	public static final String NO_NOTIFICATIONS = "no-notifications";
}
