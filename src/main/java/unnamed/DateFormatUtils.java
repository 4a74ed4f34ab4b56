package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brings the dates and times of walk and sleep records to the forms the app keeps them in,
 * "yyyy-MM-dd" and "HH:mm:ss", whether they came from the watch or from the server with a time
 * or date part attached ("2019-05-01T10:00:00.000Z" gives "2019-05-01" and "10:00:00").
 */
public final class DateFormatUtils {

    private static final Pattern DATE = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})");
    private static final Pattern TIME = Pattern.compile("(\\d{2}:\\d{2})(:\\d{2})?");

    private DateFormatUtils() {
    }

    /** Text without such a date is returned as it came. */
    public static String formatDate(String date) {
        if (date == null) {
            return null;
        }
        Matcher m = DATE.matcher(date);
        return m.find() ? m.group(1) : date;
    }

    /** "10:05" gives "10:05:00"; text without such a time is returned as it came. */
    public static String formatTime(String time) {
        if (time == null) {
            return null;
        }
        Matcher m = TIME.matcher(time);
        if (!m.find()) {
            return time;
        }
        return m.group(1) + (m.group(2) != null ? m.group(2) : ":00");
    }
}
