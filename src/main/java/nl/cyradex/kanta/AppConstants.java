/*
 * Holds shared constants: a log tag for connection logging, the shared-preferences file name and
 * its keys, database and schema version numbers, and address-book and contact-search titles.
 */
package nl.cyradex.kanta;

public class AppConstants {
	public static final String CONNECT_LOG_TAG = "KANTA-CONNECT";
	/**
	 * Shared Preferences
	 */
    public static final String PREFS_NAME = "kanta.prefs";
	public static final String PREF_DEVICE_CONNECTED = "device.connected";
	public static final String PREF_GCM_ID = "device.gcm.id";
	
	public static final int DB_VERSION = 55;
	public static final int SCHEMA_VERSION = 3;
	public static final String ADDRESS_BOOK_NAME = "kanta-adresboek";
    public static final String CONTACT_SEARCH_TITLE = "Contacten zoeken";
}
