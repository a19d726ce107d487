/*
 * Holds a token string, an appSandbox flag and five descriptive strings: device model, app
 * version, language code, system version and bundle identifier. Nothing here checks the format of
 * any of them.
 */
package nl.cyradex.kanta.model.json;

public class RegisterNotificationBody extends MessageBody {

	private String token;
	/**
	 * Primitive boolean, so it reads false until setAppSandbox is called, while the string fields
	 * stay null until set.
	 */
	private boolean appSandbox;
	private String deviceModel;
	private String appVersion;
	private String langCode;
	private String systemVersion;
	private String bundleIdentifier;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isAppSandbox() {
		return appSandbox;
	}

	public void setAppSandbox(boolean appSandbox) {
		this.appSandbox = appSandbox;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getBundleIdentifier() {
		return bundleIdentifier;
	}

	public void setBundleIdentifier(String bundleIdentifier) {
		this.bundleIdentifier = bundleIdentifier;
	}

}
