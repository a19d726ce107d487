/*
 * Holds a single string constant, named as a log tag, shared across this package.
 */
package nl.cyradex.androidformulieren;

public class Constants {
    public static final String LOGTAG = "AndroidFormulieren";
}
