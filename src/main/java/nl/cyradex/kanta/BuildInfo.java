/*
 * Fixed build metadata for a release build: debugging off, the application id, the build type, an
 * empty flavor, the version code and name, and the API base address.
 */
package nl.cyradex.kanta;

public final class BuildInfo {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "nl.cyradex.kanta";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 171;
	public static final String VERSION_NAME = "1.18.0";
	public static final String API_BASE_URL = "https://api.messenger.example";
}
