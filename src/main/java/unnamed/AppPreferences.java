/*
 * Stores and reads the app's settings in one private SharedPreferences file named by the app_name
 * string resource. Each value sits under either a PreferenceKey name or a FitnessType name, and
 * every setter commits through one shared editor before it returns. Some getters turn strings back
 * into enum values and some decode JSON with Gson. Getters return fixed defaults when nothing is
 * stored. The list of chosen app packages is the exception: it goes through PreferenceUtils and
 * not this file's prefs, so clearAll and removeKey leave it alone.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import lanvivel.commons.model.WatchColor;

import com.renvaria.android.titanconnected.model.ApplicationData;
import com.renvaria.android.titanconnected.model.IdleAlertModel;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AppPreferences {

    /**
     * Built on the first getInstance call and reused after that, so the Context from that first
     * call is the one the class keeps.
     */
    private static AppPreferences instance;

    SharedPreferences  prefs;
    /**
     * Created once in the constructor and shared by every setter and by removeKey. Each put is
     * followed by commit, so every write is flushed before the method returns.
     */
    SharedPreferences.Editor editor;

    /**
     * Kept for getFitnessValue, which asks DialogUtils for the device type.
     */
    Context context;

    Gson jsonSerializer= new Gson();

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.context = context;
    }


    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }



    /*-----------------------------    Fitness Settings Preferences ------------------------------------------------------------   */

    public void setSelectedDeviceModel(DeviceModel deviceModel) {
        editor.putString(PreferenceKey.SELECTED_DEVICE_MODEL.toString(), deviceModel.toString());
        editor.commit();
    }


    /**
     * Matches the string that setSelectedDeviceModel wrote from toString(), ignoring case. An
     * empty or unrecognised value returns null, so callers such as SyncManager fall through to
     * other branches.
     */
    public DeviceModel getSelectedDeviceModel() {
        String modelString = prefs.getString(PreferenceKey.SELECTED_DEVICE_MODEL.toString(), "");
        if (modelString.equalsIgnoreCase("ss01")) {
            return DeviceModel.SS01;
        } else if (modelString.equalsIgnoreCase("meizu")) {
            return DeviceModel.MEIZU;
        } else if (modelString.equalsIgnoreCase("mm01")) {
            return DeviceModel.MM01;
        } else if (modelString.equalsIgnoreCase("mm02")) {
            return DeviceModel.MM02;
        }


        return null;
    }


    public void setStepGoal(String stepGoal) {
        editor.putString(PreferenceKey.STEP_GOAL.toString(), stepGoal);
        editor.commit();
    }

    public String getStepGoal() {
        // Returns "10000" until a goal has been saved.
        return prefs.getString(PreferenceKey.STEP_GOAL.toString(), "10000");
    }

    public void setSleepGoal(String sleepGoal) {
        editor.putString(PreferenceKey.SLEEP_GOAL.toString(), sleepGoal);
        editor.commit();
    }

    /**
     * The sleep goal is stored as total minutes. For example, "450" gives 450/60=7 and 450%60=30,
     * which formats as "07:30". An unset or empty value returns "08:00".
     */
    public String getSleepGoalFormatted() {
        String sleepGoalMins = prefs.getString(PreferenceKey.SLEEP_GOAL.toString(), "");
        if (AppUtils.isEmptyString(sleepGoalMins)) {
            return "08:00";
        } else {
            int hr= Integer.parseInt(sleepGoalMins)/60;
            int mnt= Integer.parseInt(sleepGoalMins)%60;
            return String.format("%02d",hr)+":"+String.format("%02d",mnt);
        }

    }

    public void setIdleAlertSettings(IdleAlertModel idleAlertModel) {

        // The whole model is saved as one JSON string under IDLE_ALERT_SETTINGS.
        String idleAlert=jsonSerializer.toJson(idleAlertModel);

        editor.putString(PreferenceKey.IDLE_ALERT_SETTINGS.toString(), idleAlert);
        editor.commit();
    }

    /**
     * Returns null when nothing has been saved. Otherwise Gson rebuilds a new IdleAlertModel from
     * the stored JSON.
     */
    public IdleAlertModel getIdleAlertSettings() {
        String idleSettings=prefs.getString(PreferenceKey.IDLE_ALERT_SETTINGS.toString(),"");
        if (!AppUtils.isEmptyString(idleSettings)){

            return jsonSerializer.fromJson(idleSettings,IdleAlertModel.class);

        }
        return null;

    }


    /**
     * Saves only the package names of entries whose isChecked() is true, in list order, as a JSON
     * array. An empty or fully unchecked list is stored as "[]". The value goes through
     * PreferenceUtils under CloveCommonPreferenceKey.APPLICATION_DATA, not through this class's
     * prefs.
     */
    public void saveApplicationData(Context context,ArrayList<ApplicationData> applicationDataList) {

        Gson jsonSerializer=new Gson();

        List<String> idData=new ArrayList<>();
        for (ApplicationData data:applicationDataList) {
            if (data.isChecked()){
                idData.add(data.getAppPackageName());
            }
        }
        String jsonData = jsonSerializer.toJson(idData);

        PreferenceUtils.saveString(context, CloveCommonPreferenceKey.APPLICATION_DATA, jsonData);
    }


    /**
     * Reads through AppContext.getAppContext() and ignores the context argument. Returns null when
     * nothing is stored or the JSON fails to parse, and otherwise the package names saved by
     * saveApplicationData.
     */
    public ArrayList<String> getApplicationData(Context context) {
        ArrayList<String> apps = null;
        String applicationData = PreferenceUtils.getString(AppContext.getAppContext(), CloveCommonPreferenceKey.APPLICATION_DATA, "");
        boolean isEmpty = AppUtils.isEmptyString(applicationData);
        if (!isEmpty) {

            try {
                // The anonymous TypeToken subclass keeps the generic type ArrayList<String>, so
                // Gson builds a list of strings and not raw objects.
                apps = new Gson().fromJson(applicationData, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                // unreadable stored data is treated as no data
            }

        }
        return apps;
    }

    public void setIdleAlert(boolean flag) {
        editor.putBoolean(PreferenceKey.IDLE_ALERT.toString(), flag);
        editor.commit();
    }

    public void setSiestaAlert(boolean flag) {
        editor.putBoolean(PreferenceKey.SIESTA_ALERT.toString(), flag);
        editor.commit();
    }

    public boolean isSiestaAlert(){
        return prefs.getBoolean(PreferenceKey.SIESTA_ALERT.toString(),false);
    }

    /**
     * The key is the FitnessType's own toString(), not a PreferenceKey, so clearAll does not
     * remove these values.
     */
    public void setFitnessValue(FitnessType fitnessType, int preference) {
        editor.putInt(fitnessType.toString(), preference);
        editor.commit();
    }

    /**
     * When no value is stored, the defaults run Walk 0, Distance 1, Calories 2, Pace 3, Sleep 4
     * and FitnessBuddies 5. For MM01 and MM02, Sleep defaults to -100 and FitnessBuddies to 4, so
     * the remaining defaults still run 0 to 4. Any other type returns -1 without reading.
     */
    public int getFitnessValue(FitnessType fitnessType) {

        switch (fitnessType) {
            case Walk:
                return prefs.getInt(fitnessType.toString(), 0);

            case Distance:
                return prefs.getInt(fitnessType.toString(), 1);

            case Calories:
                return prefs.getInt(fitnessType.toString(), 2);

            case Pace:
                return prefs.getInt(fitnessType.toString(), 3);

            case Sleep:

                // The device type comes from DialogUtils and not from getSelectedDeviceModel.
                if (DialogUtils.getDeviceType(context) == DeviceModel.MM01 || DialogUtils.getDeviceType(context) == DeviceModel.MM02) {
                    return prefs.getInt(fitnessType.toString(), -100);
                } else {
                    return prefs.getInt(fitnessType.toString(), 4);
                }

            case FitnessBuddies:
                if (DialogUtils.getDeviceType(context) == DeviceModel.MM01 || DialogUtils.getDeviceType(context) == DeviceModel.MM02) {
                    return prefs.getInt(fitnessType.toString(), 4);
                } else {
                    return prefs.getInt(fitnessType.toString(), 5);
                }

            default:
                return -1;
        }
    }

    /**
     * Removes each of the six FitnessType keys, so getFitnessValue falls back to its defaults.
     * clearAll does not cover these keys.
     */
    public void resetFitnessValues(Context context) {

        removeKey(context, FitnessType.Walk.toString());
        removeKey(context, FitnessType.Sleep.toString());
        removeKey(context, FitnessType.Distance.toString());
        removeKey(context, FitnessType.Calories.toString());
        removeKey(context, FitnessType.Pace.toString());
        removeKey(context, FitnessType.FitnessBuddies.toString());
    }


    public void setStepGoalUpdated(boolean flag) {
        editor.putBoolean(PreferenceKey.IS_STEP_GOAL_UPDATED.toString(), flag);
        editor.commit();
    }

    public boolean isStepGoalUpdated() {
        return prefs.getBoolean(PreferenceKey.IS_STEP_GOAL_UPDATED.toString(), false);
    }

    public void setWatchCalibrated(boolean flag) {
        editor.putBoolean(PreferenceKey.IS_WATCH_CALIBRATED.toString(), flag);
        editor.commit();
    }

    public boolean isWatchCalibrated() {
        return prefs.getBoolean(PreferenceKey.IS_WATCH_CALIBRATED.toString(), false);
    }

    public void setDayDifferenceInStepsData(boolean value) {
        editor.putBoolean(PreferenceKey.IS_DAY_DIFFERENCE_IN_STEPS_DATA.toString(), value);
        editor.commit();
    }

    public void setEditCardOnboardingState(boolean flag){
        editor.putBoolean(PreferenceKey.EDITCARD_ONBOARDING_STATE.toString(), flag);
        editor.commit();
    }
    public boolean isEditCardOnboardingState(){
        return prefs.getBoolean(PreferenceKey.EDITCARD_ONBOARDING_STATE.toString(), false);
    }


    /**
     * Removes one entry for each PreferenceKey constant, and each removal commits on its own.
     * FitnessType values and the application-data list are left in place.
     */
    public void clearAll(Context context) {

        for (int i=0;i<PreferenceKey.values().length;i++){
            removeKey(context,PreferenceKey.values()[i].toString());
        }


    }

    /**
     * Removes and commits only when the key exists, so clearing a missing key writes nothing.
     */
    public void removeKey(Context context, String prefName) {
        if (prefs.contains(prefName)) {
            editor.remove(prefName);
            editor.commit();
        }

    }

    /*-----------------------------   Fitness Settings Preferences ends         ----------------------------------------------------------   */

    public void setLowBatteryAlertShown(boolean flag){
        editor.putBoolean(PreferenceKey.LOW_BATTERY_ALERT_SHOWN.toString(), flag);
        editor.commit();
    }

    public boolean isLowBatteryAlertShown(){
        return prefs.getBoolean(PreferenceKey.LOW_BATTERY_ALERT_SHOWN.toString(), false);
    }

    public boolean isWatchFeaturesFragmentShown(){
        return prefs.getBoolean(PreferenceKey.WATCH_FEATURES_FRAGMENT_SHOWN.toString(), false);
    }

    public void setWatchFeaturesFragmentShown(boolean flag){
        editor.putBoolean(PreferenceKey.WATCH_FEATURES_FRAGMENT_SHOWN.toString(), flag);
        editor.commit();
    }

    public void setWatchColor(WatchColor color){
        editor.putString(PreferenceKey.WATCH_COLOR.toString(),color.toString());
        editor.commit();
    }

    /**
     * Matches against each WatchColor's toString() ignoring case. An empty or unknown value
     * returns WHITE, the same as a stored WHITE.
     */
    public WatchColor getWatchColor(){
        String watchColor = prefs.getString(PreferenceKey.WATCH_COLOR.toString(), "");

        if(watchColor.equalsIgnoreCase(WatchColor.BLUE.toString())){
            return WatchColor.BLUE;
        }else if(watchColor.equalsIgnoreCase(WatchColor.WHITE.toString())){
            return WatchColor.WHITE;
        }else if(watchColor.equalsIgnoreCase(WatchColor.ROSE_GOLD.toString())){
            return WatchColor.ROSE_GOLD;
        }else if(watchColor.equalsIgnoreCase(WatchColor.SILVER.toString())){
            return WatchColor.SILVER;
        }else if(watchColor.equalsIgnoreCase(WatchColor.RED_STRIP.toString())){
            return WatchColor.RED_STRIP;
        }
        return WatchColor.WHITE;
    }

    /**
     * Cycles through 0 to 3. An unset counter reads -1 and becomes 0, then 1, 2 and 3, and the
     * next call after 3 stores 0 again.
     */
    public void incrementLowBatteryAlertCounter(){
        int count = getLowBatteryAlertCounter();
        editor.putInt(PreferenceKey.LOW_BATTERY_ALERT_COUNTER.toString(), count == 3 ? 0 : count+1);
        editor.commit();
    }

    public int getLowBatteryAlertCounter(){
        // -1 means the counter has never been incremented.
        return prefs.getInt(PreferenceKey.LOW_BATTERY_ALERT_COUNTER.toString(), -1);
    }
}
