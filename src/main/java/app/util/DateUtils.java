/*
 * Formats the current time, in the device's default time zone, as a sortable timestamp string
 * without a zone.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The current local time, e.g. 2020-06-08T14:30:00.
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
