/*
 * Formats dates with a per-thread SimpleDateFormat, since that class keeps mutable state, and
 * computes a date offset from now.
 */
package nl.cyradex.kanta.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter() ;
        }
        protected SimpleDateFormat createFormatter(){
            // Abbreviated month name, two-digit month, day and year, then 12-hour time with an
            // AM/PM marker, in the default locale.
            return new SimpleDateFormat("MMM MM dd, yyyy h:mm a");
        }
    };

    public static String format(Date date) {
        return formatter.get().format(date);
    }

    public static Date dateAfterMillis(int millis) {
        long currentTime = new Date().getTime();
        // A millis of 5000 gives a date five seconds ahead; a negative value gives one in the
        // past.
        long timeAfterMillis = currentTime + millis;
        return new Date(timeAfterMillis);
    }
}
