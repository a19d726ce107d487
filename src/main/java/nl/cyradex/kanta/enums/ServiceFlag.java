package nl.cyradex.kanta.enums;

/**
 * Simple enum to define request feature flags, each with the kind of flag it is.
 * 
 */
public enum ServiceFlag {

	CONTACT_SEARCH(ServiceFlagType.SERVICE_HOOK);

	/**
	 * Set once per constant when it is declared; there is no setter.
	 */
	private ServiceFlagType type;

	private ServiceFlag(ServiceFlagType type) {
		this.type = type;
	}

	public ServiceFlagType getType() {
		return type;
	}
}
