/*
 * Key operations, defined with GENERATE_KEYS as its only constant.
 */
package nl.cyradex.kanta.tasks;

public enum KeyOperation {
	GENERATE_KEYS;
}
