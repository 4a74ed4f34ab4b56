/*
 * Persists app settings in one private SharedPreferences file named after the app, through a
 * lazily created process-wide instance with a single shared editor. Time zone lists, indexed time
 * zones and the sedentary alert are stored as Gson JSON strings and parsed back on read, while
 * simple values use typed keys. Reads of unset values return defaults: sample contacts, a newly
 * built list of every available time zone, an empty address, a step target of 10000, enabled calls
 * or -1 for the saved-time stamp. Every setter commits synchronously before returning.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class PreferencesManager {

    private static PreferencesManager instance;

    SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each setter commits right after putting its value.
     */
    SharedPreferences.Editor editor;
    Gson gson = new Gson();

    private PreferencesManager(Context context) {

        // The first caller's context opens the file. Later contexts passed to getInstance have no
        // effect.
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static PreferencesManager getInstance(Context context) {

        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public void saveSecondaryTimeZones(Context context, List<TimeZoneEntry> timeZoneEntries) {

        String serializedString = new Gson().toJson(timeZoneEntries);
        editor.putString("seconday_rtimezone", serializedString);
        // commit writes to storage on the calling thread before returning.
        editor.commit();
    }

    public List<CallNotification> getCallNotifications(Context context) {

        Gson gson = new Gson();

        String value = prefs.getString("call_notifications", null);
        if (value == null) {
            // An unset key yields sample contacts rather than an empty list, and nothing is saved
            // in that case.
            return UiUtils.sampleContacts();
        }

        return gson.fromJson(value, new TypeToken<ArrayList<CallNotification>>() {
        }.getType());
    }

    public List<TimeZoneEntry> getSecondaryTimeZones(Context context) {

        Gson gson = new Gson();

        String value = prefs.getString("seconday_rtimezone", null);
        if (value == null) {
            // The first read with nothing stored builds the full zone list and saves it through
            // loadDefaultTimeZones, so later reads parse the saved JSON.
            List<TimeZoneEntry> timeZones = loadDefaultTimeZones(context);
            return timeZones;
        }

        return gson.fromJson(value, new TypeToken<ArrayList<TimeZoneEntry>>() {
        }.getType());
    }

    public List<TimeZoneEntry> loadDefaultTimeZones(Context context) {


        String[] zoneIDs = TimeZone.getAvailableIDs();
        List<TimeZoneEntry> timeZoneEntries = new ArrayList<>();

        for (String id : zoneIDs) {
            TimeZone timeZone = TimeZone.getTimeZone(id);
            timeZoneEntries.add(createTimeZoneEntry(timeZone));
        }

        // Each call rebuilds the list from TimeZone.getAvailableIDs and overwrites any stored
        // list, even when called directly.
        getInstance(context).saveSecondaryTimeZones(context, timeZoneEntries);
        return timeZoneEntries;
    }

    private TimeZoneEntry createTimeZoneEntry(TimeZone myTimeZone) {
        // toHours truncates toward zero, so a raw offset of -9.5 hours gives hours -9, and the
        // remainder is measured from that value.
        long hours = TimeUnit.MILLISECONDS.toHours(myTimeZone.getRawOffset());
        // The leftover minutes are taken as an absolute value: for -9.5 hours, -570 - (-540) =
        // -30, which becomes 30; for +5.5 hours, 330 - 300 = 30.
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(myTimeZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));

        TimeZoneEntry timeZoneEntry = new TimeZoneEntry();
        timeZoneEntry.setCity(myTimeZone.getID());


        // DST savings are added in full and only if DST is in effect at this moment.
        if (myTimeZone.inDaylightTime(new Date())) {
            // DST is checked at the moment of the call, so a zone at +1 hour raw with 1 hour of
            // savings in effect is stored as +02:00.
            long offset = myTimeZone.getRawOffset() + myTimeZone.getDSTSavings();
            hours = TimeUnit.MILLISECONDS.toHours(offset);
            minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours));
        }

        // %02d counts the minus sign toward the width, so -5 hours formats as "-5:00", which
        // TimeZoneEntry.setOffset then pads. Zero and positive hours get an explicit plus, for
        // example +00:00.
        if(hours<0){
            timeZoneEntry.setOffset(String.format("%02d:%02d", (int) hours, (int) minutes));
        }else{
            timeZoneEntry.setOffset(String.format("+%02d:%02d", (int) hours, (int) minutes));
        }

        return timeZoneEntry;
    }

    /**
     * sets the ble mac address
     */
    public void setBleMacAddress(String macAddress) {

        editor.putString("bleMacAddress", macAddress);
        editor.commit();
    }

    /**
     * returns the ble mac address
     */
    public String getBleMacAddress() {

        // An empty string, not null, means no address has been saved.
        return prefs.getString("bleMacAddress", "");
    }

    public void saveTimezone(IndexedTimeZone timeZone) {

        String serializedString = new Gson().toJson(timeZone);
        // Each index has its own key, so saving index 2 replaces only the value under TIMEZONE2.
        String key = "TIMEZONE" + timeZone.getIndex();

        editor.putString(key, serializedString);
        editor.commit();

    }

    public IndexedTimeZone getTimezone(int index) {
        String key = "TIMEZONE" + index;
        // Both an absent key and unparsable JSON lead to null, so callers must handle a null
        // result.
        if (prefs.contains(key)) {
            String jsonString = prefs.getString(key, "");
            try {
                return gson.fromJson(jsonString, IndexedTimeZone.class);

            } catch (JsonSyntaxException ex) {
                // A parse failure is only logged, and the stored string stays in place.
                ex.printStackTrace();
            }

        }
        return null;
    }

    /**
     * sets activity target
     *
     * @param activityTarget target steps set by user
     */
    public void setActivityTarget(String activityTarget) {

        editor.putString("activity_target", activityTarget);
        editor.commit();
    }

    /**
     * @return activity target set by the user
     */
    public String getActivityTarget() {

        // The target is stored as a string, and "10000" is returned until one is saved.
        return prefs.getString("activity_target", "10000");
    }

    public boolean isCallEnabled() {

        // Calls count as enabled whenever the key has never been written.
        return prefs.getBoolean("call_enable", true);
    }

    public SedentaryAlert getSedantrySetting() {
        String settingJson = prefs.getString("sedentary_alert", "");

        // A missing key reads as the empty default, so this emptiness check decides between
        // parsing with Gson and returning null.
        if (!AppUtils.isEmptyString(settingJson)) {

            return gson.fromJson(settingJson, SedentaryAlert.class);
        } else {
            return null;
        }

    }

    public void saveTimezoneDate() {
        // Records the current wall-clock time in epoch milliseconds.
        editor.putLong("date_timezone_saved", System.currentTimeMillis());
        editor.commit();
    }

    public long getTimezoneSavedDate() {
        // -1 means no save time has been recorded.
        return prefs.getLong("date_timezone_saved", -1);
    }
}
