/*
 * Declares an empty final class; it has no fields, constructors or methods.
 */
package nl.cyradex.kanta.constants;

public final class Constants
{
}
