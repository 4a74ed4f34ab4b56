/*
 * Static helpers for date arithmetic and for turning step counts, body height and weight into
 * formatted distance, speed, pace and a weight-scaled figure. Distance comes from formatDistance
 * as a locale-formatted two-decimal string. formatSpeed and formatPace read that string back
 * through parseDecimal before dividing. formatSpeed also divides by lookupStepRate, a piecewise
 * linear rate built on interpolate. No state is shared: each call builds its own Calendar or
 * formatter, and the date methods work in the device's default time zone.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FitnessUtils {

    /**
     * Truncates the millisecond gap to whole 24-hour blocks, so the time of day counts. A 47-hour
     * gap gives 1, and a gap of minus 47 hours gives -1.
     */
    public static int daysBetween(Date startDate,Date endDate)
    {
        long difference = (endDate.getTime() - startDate.getTime())/1000;

        long remainingSecs = difference % 60;
        difference /= 60;
        long remainingMin = difference % 60;
        difference /= 60;
        long remainingHours = difference;
        return (int)((endDate.getTime()-startDate.getTime())/(1000*60*60*24));
    }

    public static int daysBetweenIgnoringTime(Date startDate,Date endDate) throws ParseException
    {
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, which leaves both dates
        // at local midnight in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        startDate = sdf.parse(sdf.format(startDate));
        endDate = sdf.parse(sdf.format(endDate));

        long difference = (endDate.getTime() - startDate.getTime())/1000;

        long remainingSecs = difference % 60;
        difference /= 60;
        long remainingMin = difference % 60;
        difference /= 60;
        long remainingHours = difference;

        // remainingHours holds the total whole hours. Dividing by 24 and rounding absorbs days of
        // 23 or 25 hours: a 23-hour span gives 0.96, which rounds up to 1.
        return (int)Math.round(remainingHours/24.0);
    }

    public static long minutesBetween(Date startDate, Date endDate)
    {
        // Integer division truncates, so 119,999 ms gives 119 seconds and then 1 minute.
        return ((endDate.getTime() - startDate.getTime())/1000/60 );
    }

    public static long millisBetween(Date startDate, Date endDate)
    {
        return endDate.getTime() - startDate.getTime();
    }

    public static long hoursOfDayDifference(Date startDate, Date endDate) {
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);

        // Compares only the hour fields and ignores the dates, so 23:00 to 01:00 on the next day
        // gives 1 - 23 = -22.
        return endCalendar.get(Calendar.HOUR_OF_DAY) - startCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public static Date dateDaysAgo(int daysAgo)
    {
        Calendar cal = Calendar.getInstance();
        // Adding negative days keeps the current time of day. A negative daysAgo moves the date
        // forward instead.
        cal.add(Calendar.DATE, -daysAgo);
        return cal.getTime();
    }

    public static Date dateDaysAgoFromCalendar(int daysAgo,Calendar calendar)
    {
        // This mutates the caller's calendar, so the caller also sees it moved back.
        calendar.add(Calendar.DATE, -daysAgo);
        return calendar.getTime();
    }

    public static long hoursSinceMidnight()
    {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Milliseconds since local midnight, floored to whole hours by the division below, so
        // 14:59 gives 14.
        long passed = now - c.getTimeInMillis();
        return passed / DateUtils.HOUR_IN_MILLIS;
    }

    public static String formatStepDistance(int steps,float height,float weight)
    {
        float distance = 0f;
        try {
            // Worked example for height 170, weight 70 and 10000 steps: stepLength 70.21, burnRate
            // about 108.03, divisor 160934 / 70.21 about 2292.2, so burnSteps is about 471.3 and
            // the result is "471".
            double stepLength = height * 0.413;
            double burnRate = (weight * .7) * 2.20462;
            double burnSteps = steps * burnRate / (160934.0 / stepLength);
            // Concatenating with an empty string and parsing narrows the double to a float.
            distance = Float.parseFloat("" + burnSteps);
            // %.0f rounds to a whole number, so the result has no decimal separator.
            return String.format("%.0f",distance);
        } catch (NumberFormatException e) {
            try {
                e.printStackTrace();
                return "0";
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                return "";
            }
        }
    }

    public static String formatDistance(int steps, float height)
    {
        try {
            // Distance is height * 0.413 * steps / 100 / 1000. Height 170 with 10000 steps gives
            // 7.021, which is shown as "7.02".
            float stepLength = height * .413f;
            float distance = stepLength * (steps / 100.0f);
            distance = distance / 1000.0f;
            return formatTwoDecimals(distance);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Step-count based estimate, linearly interpolated within each range
    private static float lookupStepRate(int steps)
    {
        // Each branch scales the step count by that range's slope y1/x1. For example, 3000 steps
        // falls in the 4000 range and gives 66 / 4000 * 3000 = 49.5.
        if(steps <= 4000)
        {
            if(steps <= 250)
            {
                return interpolate(4,250,steps);
            }
            else if(steps <= 500)
            {
                return interpolate(8,500,steps);
            }
            else if(steps <= 1000)
            {
                return interpolate(16,1000,steps);
            }
            else if(steps <= 1500)
            {
                return interpolate(25,1500,steps);
            }
            else if(steps <= 2500)
            {
                return interpolate(41,2500,steps);
            }
            else if(steps <= 4000)
            {
                return interpolate(66,4000,steps);
            }
        }
        else if(steps <= 7000)
        {
            if(steps <= 5000)
            {
                return interpolate(75,5000,steps);
            }
            else if(steps <= 7000)
            {
                return interpolate(104,7000,steps);
            }
        }
        else
        {
            if(steps <= 10000)
            {
                return interpolate(111,10000,steps);
            }
            else if(steps > 15000)
            {
                return interpolate(66,4000,steps);
            }
            else if(steps <= 12000)
            {
                return interpolate(104,12000,steps);
            }
            else if(steps <= 15000)
            {
                return interpolate(130,15000,steps);
            }
        }
        return 0;
    }

    public static String formatSpeed(int steps, float height,long ms)
    {
        if(steps == 0)
            return "0.0";

        // The distance has already been rounded to two decimals, so a small total that formats as
        // 0.00 returns "0.0" here.
        float distance = parseDecimal(formatDistance(steps,height));

        if(distance == 0)
        {
            return "0.0";
        }

        float stepRate = lookupStepRate(steps);
        float distancePerMinute = stepRate / 60f;

        if(distancePerMinute == 0f)
        {
            return "0.0";
        }

        // Example for height 170 and 3000 steps: distance "2.11", rate 49.5, 49.5 / 60 = 0.825, so
        // speed is 2.11 / 0.825, shown as "2.56".
        float speed = parseDecimal(formatDistance(steps,height)) / (lookupStepRate(steps) / 60f);
        if(!Float.isNaN(speed) && !Float.isInfinite(speed))
        {
            return formatTwoDecimals(speed);
        }
        return "0.0";
    }

    private static float interpolate(int y1,int x1,int x)
    {
        // A straight line through the origin and (x1, y1), evaluated at x.
        float m = y1 / (float)x1;
        return m * (float)x;
    }

    public static String formatPace(int pace,int steps, float height)
    {
        // Pace 10 with 3000 steps at height 170 gives 2.11 / 50, shown as "0.04".
        float distancePerInterval = pace * 5;
        try {
            if(distancePerInterval == 0)
            {
                return "0.0";
            }

            float distance = parseDecimal(formatDistance(steps,height));
            float p = distance / distancePerInterval;
            return formatTwoDecimals(p);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "0.0";
        }
    }

    public static String formatTwoDecimals(float p)
    {
        // The pattern has no grouping and uses the default locale, so some locales write a comma
        // as the decimal separator. Rounding is half-even, the DecimalFormat default.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(p);
    }

    /** Reads a number that formatTwoDecimals or the server wrote, a decimal comma read as a point. */
    public static float parseDecimal(String s)
    {
        // A null input throws NullPointerException, and text that is not a number throws
        // NumberFormatException.
        return Float.valueOf(s.replace(',', '.'));
    }

    public static String formatWholeNumber(float p)
    {
        // Half-even rounding: 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat df = new DecimalFormat("0");
        return df.format(p);
    }

    public static String monthAbbreviation(int month)
    {
        String months[] = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
        // The index is zero-based like Calendar.MONTH. Values outside 0 to 11 throw
        // ArrayIndexOutOfBoundsException.
        return months[month];
    }

    public static int dpToPx(int dp, Context context) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // The cast truncates, so 3 dp at density 1.33 gives 3.99 and then 3.
        return (int) px;
    }

    /**
     * Normalizes a date string to yyyy-MM-dd and retries with a single-letter day pattern. It
     * returns null for null input or when both parses fail. SimpleDateFormat is lenient by
     * default, so out-of-range fields roll over instead of failing.
     */
    public static String daysBetween(String date)
    {
        if(date != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                return format.format(format.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
                SimpleDateFormat shortDayFormat = new SimpleDateFormat("yyyy-MM-d");
                try {
                    return format.format(shortDayFormat.parse(date));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }
}
