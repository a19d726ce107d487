package nl.cyradex.kanta.model;

/**
 * States a service can be in.
 */
public enum ServiceState
{

	SCANNED, ACTIVE, DECLINED, FAILED;

}
