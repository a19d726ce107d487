/*
 * Holds the action name for broadcasts about updated user info.
 */
package nl.cyradex.kanta.events;

public class UserInfoEvents {

	public static final String UPDATED_USER_INFO_ACTION = "kanta.updated.user.info";

}
