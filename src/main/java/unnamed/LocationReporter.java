package unnamed;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Store and retrieve the result of the last location update.
 */
public class LocationReporter {

    /*
     * Creates a header with the number of reported locations and the
     * current date
     */
    public static String formatReportHeader(Context context, List<Location> locations) {
        // The plural form is picked by the list size, and the same size fills the number in the
        // text. For example, three locations choose the "other" form with 3 in it. The date and
        // time use the default locale.
        return context.getResources().getQuantityString(
                R.plurals.num_locations_reported,
                locations.size(),
                locations.size()) +
                ": " +
                DateFormat.getDateTimeInstance().format(new Date());
    }

    /**
     * Returns a string containing all the locations in the list,
     * one per line
     */
    private static String formatLocations(Context context, List<Location> locations) {

        // If there are no locations in the list
        if (locations.isEmpty()) {
            
            /**
             * Return the string for unknown location
             */
            return context.getString(R.string.unknown_location);

        } else {

            //Instantiate StringBuilder object
            final StringBuilder sb = new StringBuilder();

            //Extract locations from the list one after
            //the other
            for (Location location : locations) {

                //Append coordinates in a certain format
                sb.append("(");
                // Each location becomes one line such as "(12.5, 77.25)". The result ends with a
                // newline.
                sb.append(location.getLatitude());
                sb.append(", ");
                sb.append(location.getLongitude());
                sb.append(")");
                sb.append("\n");
            }

            //toString returns an immutable string
            return sb.toString();
        }
    }

    /**
     * The header and the location lines are joined by a newline. This replaces any earlier report
     * under the same key. apply() writes in the background. An empty list stores the header
     * followed by the unknown-location text.
     */
    public static void saveLocationReport(Context context, List<Location> locations) {

        //Get shared preferences
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("location-update-result", formatReportHeader(context, locations)
                        + "\n" + formatLocations(context, locations)).apply();
    }

    public static void clearLocationReport(Context context, String action) {
        // Does nothing
    }

    /**
     * Returns an empty string until a report has been saved.
     */
    public static String loadLocationReport(Context context) {

        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("location-update-result", "");
    }
}
