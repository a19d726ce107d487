/*
 * Result whose isAck tells whether an operation should be acknowledged.
 */
package nl.cyradex.kanta.connection;

public interface AckAware {

	boolean isAck();

}
