/*
 * Wraps the app's private SharedPreferences as a singleton and stores simple values and
 * Gson-serialized objects under fixed keys. Time zone lists and call notices are stored as JSON
 * arrays. When nothing is stored yet, the getters build defaults; only the time zone default is
 * saved back. buildTimeZone turns a java.util.TimeZone into an offset string that
 * TimeZoneInfo.setOffset then normalizes.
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

public class Mm02Preferences {
    SharedPreferences prefs;
    /**
     * One editor is shared by every save. commit writes synchronously on the calling thread.
     */
    SharedPreferences.Editor editor;
    Gson gson = new Gson();
    private static Mm02Preferences instance;

    private Mm02Preferences(Context context)
    {
        // Constructor hidden because of singleton
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first caller's context is used to open the preferences; contexts passed later are
     * ignored.
     */
    public static Mm02Preferences getInstance(Context ctx) {
        if (instance==null)  {
            instance = new Mm02Preferences(ctx);
        }
        return instance;
    }

    public void saveSecondaryTimeZones(Context context, List<TimeZoneInfo> list){
        Gson parser = new Gson();
        String strList = parser.toJson(list);
        // The key must match the one getSecondaryTimeZones reads, spelled as it stands.
        editor.putString("seconday_rtimezone", strList);
        editor.commit();
    }

    /**
     * With nothing stored, it returns UiUtils2's defaults without saving them, so they are rebuilt
     * on each call until something is saved.
     */
    public List<CallNotice> getCallNotifications(Context context){
        Gson parser = new Gson();
        String json = prefs.getString("call_notifications", null);
        if(json == null){
            return UiUtils2.createDefaultContacts();
        }
        // The TypeToken keeps the element type, so Gson builds CallNotice objects rather than
        // maps.
        return parser.fromJson(json, new TypeToken<ArrayList<CallNotice>>(){}.getType());
    }

    public List<TimeZoneInfo> getSecondaryTimeZones(Context context){
        Gson parser = new Gson();
        String json = prefs.getString("seconday_rtimezone", null);
        if(json == null){
            // Defaults are built and saved on the first read, so later reads parse the stored
            // JSON.
            return loadDefaultTimeZones(context);
        }
        return parser.fromJson(json, new TypeToken<ArrayList<TimeZoneInfo>>(){}.getType());
    }

    /**
     * Makes one entry for every ID the runtime knows, in the order it gives them, and persists the
     * list before returning it.
     */
    public List<TimeZoneInfo> loadDefaultTimeZones(Context context){
        List<TimeZoneInfo> list = new ArrayList<>();
        String time_zones[] = TimeZone.getAvailableIDs();
        for(int i=0; i<time_zones.length; i++){
            list.add(buildTimeZone(TimeZone.getTimeZone(time_zones[i])));
        }
        getInstance(context).saveSecondaryTimeZones(context, list);
        return list;
    }

    /**
     * toHours truncates toward zero, and the minutes are the absolute remainder. Example: a raw
     * offset of -5:30 gives hours -5 and minutes 30, and "%02d" renders "-5:30", which setOffset
     * pads to "-05:30". A raw offset of +5:30 gives "+05:30".
     */
    private TimeZoneInfo buildTimeZone(TimeZone timeZone){
        long hours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset())  - TimeUnit.HOURS.toMinutes(hours));
        TimeZoneInfo tz = new TimeZoneInfo();
        tz.setCity(timeZone.getID());
        // If the zone is in daylight time right now, DST savings are added. Example: raw -5h plus
        // 1h gives "-4:00", stored as "-04:00". The result therefore depends on the moment this
        // runs.
        if(timeZone.inDaylightTime(new Date())){
            long offset = timeZone.getRawOffset() + timeZone.getDSTSavings();
            hours = TimeUnit.MILLISECONDS.toHours(offset);
            minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours));
        }
        if(hours < 0){
            tz.setOffset(String.format("%02d:%02d", (int)hours, (int)minutes));
        }else{
            tz.setOffset(String.format("+%02d:%02d", (int)hours, (int)minutes));
        }
        return tz;
    }

    public void saveBleMacAddress(String macAddress){
        editor.putString("bleMacAddress", macAddress);
        editor.commit();
    }

    public String getBleMacAddress(){
        // Returns "" when no address has been saved.
        return prefs.getString("bleMacAddress", "");
    }

    public void saveTimeZone(Mm02IndexedTimeZone timeZone){
        Gson parser = new Gson();
        String json = parser.toJson(timeZone);
        // Each index has its own key, so saving the same index again overwrites the earlier zone.
        String key = "TIMEZONE"+timeZone.getIndex();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Returns null when the key is absent or its JSON fails to parse.
     */
    public Mm02IndexedTimeZone getTimeZone(int index){
        String key = "TIMEZONE"+index;
        if(!prefs.contains(key)){
            return null;
        }
        String value = prefs.getString(key, "");
        try {
            return gson.fromJson(value,Mm02IndexedTimeZone.class );
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveActivityTarget(String target){
        editor.putString("activity_target", target);
        editor.commit();
    }

    public String getActivityTarget(){
        // Defaults to the string "10000" when no target has been saved.
        return prefs.getString("activity_target", "10000");
    }

    public boolean isCallEnabled(){
        // Calls count as enabled until something stores false under "call_enable".
        return prefs.getBoolean("call_enable", true);
    }

    /**
     * Returns null when nothing is stored, as AppUtils.isEmptyString judges it. Malformed JSON is
     * not caught here.
     */
    public SedentaryAlert getSedentaryAlert(){
        String json = prefs.getString("sedentary_alert", "");
        if(AppUtils.isEmptyString(json)){
            return null;
        }
        return gson.fromJson(json, SedentaryAlert.class);
    }

    public void saveTimeZoneDate(){
        // Stores the current time in epoch milliseconds.
        editor.putLong("date_timezone_saved", System.currentTimeMillis());
        editor.commit();
    }

    public long getTimeZoneDate(){
        // Returns -1 when no save has happened yet.
        return prefs.getLong("date_timezone_saved",-1);
    }
}
