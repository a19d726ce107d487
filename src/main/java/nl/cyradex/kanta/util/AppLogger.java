/*
 * Routes log calls from static helpers to SLF4J, naming each logger after the class found in the
 * call stack at the time of the call. Loggers are created on first use per class name and cached
 * in one shared map, and lookups are synchronized so only one thread touches the map at a time.
 */
package nl.cyradex.kanta.util;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLogger {

    private static HashMap<String, Logger> loggers = new HashMap<String, Logger>();

    public static void debug(String msg) {
        getCallerLogger().debug(msg);
    }

    public static void errorWithException(String msg, Throwable t) {
        getCallerLogger().error(msg, t);
    }

    public static void error(String msg) {
        getCallerLogger().error(msg);
    }

    public static void info(String msg) {
        getCallerLogger().info(msg);
    }

    public static void warn(String msg) {
        getCallerLogger().warn(msg);
    }

    /** Gets a logger object matching 2 calls up. */
    private static synchronized Logger getCallerLogger() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        String callerName;
        // Generate and map a logger for the caller.
        if (loggers == null) {
            loggers = new HashMap<String, Logger>();
        }
        // Frame index 4 is read as the logging class; lower indices hold the stack-walking call,
        // this method and the public helper, so adding a wrapper level would shift it.
        if (ste.length >= 5) {
            callerName = ste[4].getClassName();
            if (!loggers.containsKey(callerName)) {
                loggers.put(callerName, LoggerFactory.getLogger(callerName));
            }
        } else {
            callerName = AppLogger.class.getName();
        }
        return loggers.get(callerName);
    }
}
