package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class to read and write SharedPreferences data.
 */
public class PreferenceUtils {

    /**
     * Clear Shared Preferences associated with the application
     */
    public static void clearAllPrefs(final Context context) {
        // Removes only keys declared in CloveCommonPreferenceKey. Values written through saveString or
        // through other PreferenceKeyHolder files stay. Each key is committed separately, so this
        // is one synchronous disk write per constant.
        CloveCommonPreferenceKey[] workKeys = CloveCommonPreferenceKey.values();
        for(int keyIndex = 0; keyIndex< workKeys.length; keyIndex++){
            CloveCommonPreferenceKey workKey = workKeys[keyIndex];
            removeValue(context, workKey);
        }
    }

    /**
     * Save CloveCommonPreferenceKey and value in corresponding SharedPreference
     */
    public static void saveValue(final Context context, final PreferenceKeyHolder preferenceKey, final Object value) {
        putValue(context, preferenceKey.getPrefFile(), preferenceKey.getKey(), value);
    }

    /**
     * Save key-value in corresponding SharedPreference
     */
    @SuppressLint("CommitPrefEdits")
    private static void putValue(final Context context, final PreferenceFile preferenceFile,
                                   final String key, final Object value) {
        // Any exception is swallowed. A failed write leaves the old value in place and the caller
        // is not told.
        try {
            String fileNameKey = key;
            // With no file given, the key doubles as the file name, so saveString puts every key
            // in a file of its own.
            if(preferenceFile != null){
                fileNameKey = preferenceFile.getFileName();
            }

            SharedPreferences preferences = context.getSharedPreferences(
                    fileNameKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            if (value instanceof String) {
                editor.putString(key, value.toString());
            } else if (value instanceof Integer) {
                // The value is stored as given, -1 included.
                Integer intValue = (Integer) value;
                if (intValue != null) {
                    editor.putInt(key, intValue);
                }
            } else if (value instanceof Long) {
                // As for Integer, the value is stored as given.
                Long longValue = (Long) value;
                if (longValue != null) {
                    editor.putLong(key, longValue);
                }
            } else if (value instanceof Boolean) {
                Boolean booleanValue = AppUtils.parseBooleanOrDefault(value.toString(), null);
                if (booleanValue != null) {
                    editor.putBoolean(key, booleanValue);
                }
            }

            // Runs even when nothing was put, for example for a Float or a null value. commit()
            // writes to disk before returning, so it blocks the calling thread.
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Writes to a file named after the key. Read it back with getString, which uses the same file
     * rule.
     */
    public static void saveString(final Context context, final String key, final String value) {
        putValue(context, null, key, value);
    }

    /**
     * Get CloveCommonPreferenceKey value from corresponding SharedPreference
     */
    public static <T> T getValue(final Context context, final PreferenceKeyHolder preferenceKey, final T defaultValue) {
        return readValue(context, preferenceKey.getPrefFile(), preferenceKey.getKey(), defaultValue);
    }

    /**
     * Get key value from corresponding SharedPreference
     */
    @SuppressWarnings("unchecked")
	public static <T> T readValue(final Context context, final PreferenceFile preferenceFile,
                                         final String key, final T defaultValue) {

        try {
            String fileNameKey = key;
            if(preferenceFile != null){
                fileNameKey = preferenceFile.getFileName();
            }

            SharedPreferences preferences = context.getSharedPreferences(
                    fileNameKey, Context.MODE_PRIVATE);
            // The runtime type of the default picks the getter. If the stored value has another
            // type, the getter throws, the exception is caught and the default is returned. A null
            // or unsupported default is returned without reading.
            if (defaultValue instanceof String) {
                return (T) preferences.getString(key, defaultValue.toString());
            } else if (defaultValue instanceof Integer) {
                return (T) ((Integer) preferences.getInt(key,
                        AppUtils.parseIntOrDefault(defaultValue.toString(), -1)));
            } else if (defaultValue instanceof Long) {
                return (T) ((Long) preferences.getLong(key,
                        AppUtils.parseLongOrDefault(defaultValue.toString(), -1L)));
            } else if (defaultValue instanceof Boolean) {
                Boolean parseBooleanValue = AppUtils.parseBooleanOrDefault(defaultValue.toString(), null);
                return (T) ((Boolean) preferences.getBoolean(key, parseBooleanValue));
            }

            return defaultValue;
        } catch (Exception e) {
        }

        return defaultValue;
    }

    /**
     * Get string value from the SharedPreference file named after the key
     */
    public static String getString(final Context context, final String key, final String defaultValue) {
        return readValue(context, null, key, defaultValue);
    }

    /**
     * The text stored under a CloveCommonPreferenceKey, in the key's own file, as getValue reads it.
     */
    public static String getString(final Context context, final PreferenceKeyHolder preferenceKey, final String defaultValue) {
        return getValue(context, preferenceKey, defaultValue);
    }

    /**
     * Stores text under a CloveCommonPreferenceKey, in the key's own file, where getString(PreferenceKeyHolder) reads it.
     */
    public static void saveString(final Context context, final PreferenceKeyHolder preferenceKey, final String value) {
        saveValue(context, preferenceKey, value);
    }




    /**
     * Remove CloveCommonPreferenceKey value from corresponding SharedPreference
     */
    public static void removeValue(final Context context, final PreferenceKeyHolder preferenceKey) {
        removeKey(context, preferenceKey.getKey(), preferenceKey.getPrefFile());
    }

    /**
     * Remove key mapping from corresponding SharedPreference
     */
    @SuppressLint("CommitPrefEdits")
    private static void removeKey(final Context context, final String key, final PreferenceFile preferenceFile) {
        // Unlike putValue there is no try block here, so exceptions reach the caller.
        String fileNameKey = key;
        if(preferenceFile != null){
            fileNameKey = preferenceFile.getFileName();
        }

        SharedPreferences preferences = context.getSharedPreferences(
                fileNameKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
