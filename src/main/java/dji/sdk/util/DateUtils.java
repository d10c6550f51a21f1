/*
 * Formats today and parses text in yyyy-MM-dd, the form that names the daily log files.
 */
package dji.sdk.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String YMD = "yyyy-MM-dd";

    public static String getSystemTimeOnlyYMD() {
        return new SimpleDateFormat(YMD, Locale.US).format(new Date());
    }

    // The day that the whole text names as yyyy-MM-dd, or null
    public static Date string2Date(String text) {
        SimpleDateFormat format = new SimpleDateFormat(YMD, Locale.US);
        // Parsing is strict, so a thirteenth month or a day 32 fails and the method returns null.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        // parse stops at trailing text; for example, a date followed by an x ends one short of the
        // length, so the method returns null.
        return position.getIndex() == text.length() ? date : null;
    }
}
