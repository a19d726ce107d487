/*
 * Holds shared constants: the app name, a notification sender id, store and web page addresses, a
 * timeout in seconds, and the server base and login addresses.
 */
package nl.cyradex.kanta;

/**
 * static class for common consts
 */
public class KantaConstants {

    public static final String APP_NAME = "KANTA";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String PLAY_STORE_URL = "market://details?id=nl.cyradex.kanta";

    public static final String PRIVACY_POLICY_URL = "https://messenger.example/privacy-policy/privacy-appstore.html";

    public static final String FAQ_URL = "https://www.messenger.example/veelgestelde-vragen/";

    public static final int TIMEOUT_SECONDS = 15;

    /**
     * Server URLs
     */
    public static String API_BASE_URL = "https://api.messenger.example";

    /**
     * Built from API_BASE_URL when the class is initialized, so later reassigning the non-final
     * API_BASE_URL leaves this value unchanged.
     */
    public static String LOGIN_URL = API_BASE_URL + "/login";
}
