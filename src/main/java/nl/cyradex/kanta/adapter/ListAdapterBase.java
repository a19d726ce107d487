/*
 * Declares an empty abstract base type with no members.
 */
package nl.cyradex.kanta.adapter;

public abstract class ListAdapterBase {
}
