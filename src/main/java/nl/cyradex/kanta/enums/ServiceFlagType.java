package nl.cyradex.kanta.enums;

/**
 * Simple enum to let us know what kind of flag we are dealing with.
 * 
 */
public enum ServiceFlagType {
	/**
	 * The kind of a ServiceFlag; each ServiceFlag constant names exactly one of these.
	 */
	SERVICE_PROPERTY, SERVICE_HOOK
}
