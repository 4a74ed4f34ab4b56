/*
 * Persists app settings in one private SharedPreferences file named after the app_name string,
 * holding plain values directly and lists and objects as Gson JSON. A lazily created singleton
 * shares one Editor, and every setter commits synchronously. Reads fall back to defaults when a
 * key is absent, and the secondary timezone list is built from the platform's zone IDs and saved
 * on first read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class PreferenceStore {

    SharedPreferences prefs;
    /**
     * One Editor, created once, serves every write; each setter puts its key and commits it at
     * once.
     */
    SharedPreferences.Editor editor;
    Gson gson = new Gson();
    private static PreferenceStore instance;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first call's Context creates the store; later calls return that instance whatever
     * Context they pass.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void saveSecondaryTimezones(Context context, List<CityTimeZone> timeZoneList) {
        Gson gsonBuilder = new Gson();
        String json = gsonBuilder.toJson(timeZoneList);
        // Must match the key read in getSecondaryTimezones exactly.
        editor.putString("seconday_rtimezone", json);
        editor.commit();
    }

    public void saveCallNotifications(Context context, List<DeviceRecord> contactItems) {
        Gson gsonBuilder = new Gson();
        String json = gsonBuilder.toJson(contactItems);
        editor.putString("call_notifications", json);
        editor.commit();
    }
    public List<DeviceRecord> getCallNotifications(Context context) {
        Gson gson = new Gson();
        String json = prefs.getString("call_notifications", null);
      if (json == null)
      {
          // Defaults are returned without being saved, so each read rebuilds them until
          // saveCallNotifications runs.
          return ContactHelper.defaultContactItems();
      }
        Type type = new TypeToken<ArrayList<DeviceRecord>>() {
        }.getType();
        return gson.fromJson(json, type);

    }
    public  List<CityTimeZone> getSecondaryTimezones(Context context) {
        Gson gson = new Gson();
        String json = prefs.getString("seconday_rtimezone", null);
        if (json == null) {
            // The first read builds and saves the full list, so later reads parse the stored JSON.
            return buildDefaultTimezones(context);
        }
        Type type = new TypeToken<ArrayList<CityTimeZone>>() {
        }.getType();
        return gson.fromJson(json, type);

    }

    public List<CityTimeZone> buildDefaultTimezones(Context context) {
        final String[] zones = TimeZone.getAvailableIDs();
        List<CityTimeZone> timeZones= new ArrayList<>();
        for (String zone : zones) {
            // One entry per available zone ID, in the order TimeZone.getAvailableIDs returns them.
            timeZones.add(createTimezone(TimeZone.getTimeZone(zone)));
        }
        PreferenceStore.getInstance(context).saveSecondaryTimezones(context, timeZones);
        return timeZones;
    }

    private CityTimeZone createTimezone(TimeZone timeZone) {
        long hours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        // Hours truncate toward zero and minutes are the absolute remainder: a raw offset of -3:30
        // gives hours -3 and minutes 30, formatted "-3:30" and turned into "-03:30" by setOffset;
        // +5:30 gives "+05:30".
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));
        CityTimeZone timeZoneRecord = new CityTimeZone();
        timeZoneRecord.setCity(timeZone.getID());
        // Uses the offset in force when called, so a zone in daylight time, e.g. raw +1:00 with
        // one hour saved, is listed as +02:00.
        if (timeZone.inDaylightTime(new Date())) {
            int offset = timeZone.getRawOffset() + timeZone.getDSTSavings();
            hours = TimeUnit.MILLISECONDS.toHours(offset);
            minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours));
        }
        if (hours < 0) {
            timeZoneRecord.setOffset(String.format("%d:%02d", (int) hours, (int) minutes));
        } else {
            timeZoneRecord.setOffset(String.format("+%02d:%02d", (int) hours, (int) minutes));
        }

        return timeZoneRecord;
    }

    public void setBleMacAddress(String macAddress) {
        editor.putString("bleMacAddress", macAddress);
        editor.commit();
    }

    public String getBleMacAddress() {
        return prefs.getString("bleMacAddress", "");
    }

    public void saveTimezone(TimezoneRecord timeZoneRecord) {
        String json = gson.toJson(timeZoneRecord);
        // Each index gets its own key, e.g. index 2 is stored under TIMEZONE2, so saving the same
        // index again replaces it.
        String key = "TIMEZONE" + timeZoneRecord.getIndex();
        editor.putString(key, json);
        editor.commit();
    }

    public TimezoneRecord getTimezone(int index) {
        String key = "TIMEZONE" + index;
        // Returns null both when the key is absent and when its JSON fails to parse.
        TimezoneRecord timeZone = null;
        if (prefs.contains(key)) {
            String json = prefs.getString(key, "");
            try {
                timeZone = gson.fromJson(json, TimezoneRecord.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return timeZone;
    }

    public void setActivityTarget(String target) {
        editor.putString("activity_target", target);
        editor.commit();
    }

    public String getActivityTarget() {
        return prefs.getString("activity_target", "10000");

    }


    public boolean isCallEnabled() {
        return prefs.getBoolean("call_enable", true);
    }

    public SedentaryAlert getSedentaryAlert() {
        String json = prefs.getString("sedentary_alert", "");
        // Returns null when AppUtils.isEmptyString accepts the stored string; an absent key is
        // read as "".
        if (!AppUtils.isEmptyString(json)) {
            return gson.fromJson(json, SedentaryAlert.class);
        } else {
            return null;
        }
    }

    public void setSedentaryAlert(SedentaryAlert sedentaryItem) {
        String json = gson.toJson(sedentaryItem);
        editor.putString("sedentary_alert", json);
        editor.commit();

    }

    public void markTimezoneSaved() {
        editor.putLong("date_timezone_saved", System.currentTimeMillis());
        editor.commit();
    }
    public long getTimezoneSavedTime() {
        // -1 means markTimezoneSaved has never run; otherwise the value is epoch milliseconds.
        return  prefs.getLong("date_timezone_saved", -1);

    }
}
