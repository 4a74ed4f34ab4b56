/*
 * Finds the settings screens that can keep the app running in the background on this phone:
 * Android's battery optimisation list, and the maker's auto-start and battery-manager screens read
 * from a raw JSON resource keyed by maker. A single process-wide instance holds the maker's
 * candidate lists. Until initialize succeeds those lists are empty, so the auto-start and power
 * getters return null; getBatteryIntent does not depend on initialize. Each candidate is built
 * into an Intent and kept only if some activity resolves it, and the first resolvable one in list
 * order wins.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvaria.android.androidappkillmanager.model.AutostartIntent;
import com.renvaria.android.androidappkillmanager.model.BatteryManagerIntent;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The settings screens that keep the app alive in the background on this phone: Android's own
 * battery optimisation list, and the maker's auto-start and battery-manager screens, which
 * res/raw/vendor_settings_intents.json lists per maker. Each getter gives null when the phone has
 * no such screen, or (battery optimisation) when the app is already exempt.
 */
public final class DeviceSettingsManager {

    /**
     * One instance per process. getInstance is synchronized, so two concurrent first calls still
     * create only one.
     */
    private static DeviceSettingsManager instance;

    private final Context context;
    private List<AutostartIntent> autostartIntents = Collections.emptyList();
    private List<BatteryManagerIntent> batteryManagerIntents = Collections.emptyList();

    private DeviceSettingsManager(Context context) {
        // The application context is held so the long-lived singleton does not keep an activity
        // alive. The given context is used only when no application context is available.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceSettingsManager getInstance(Context context) {
        // The context passed on later calls is ignored, because the instance already exists.
        if (instance == null) {
            instance = new DeviceSettingsManager(context);
        }
        return instance;
    }

    /** Reads the screens listed for this phone's maker. */
    public void initialize() {
        Map<String, VendorIntents> vendors;
        // try-with-resources closes the stream. A missing resource or malformed JSON is logged,
        // and the lists keep their previous contents, which are empty unless an earlier initialize
        // succeeded.
        try (InputStream in = context.getResources().openRawResource(R.raw.vendor_settings_intents)) {
            vendors = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                    new TypeToken<Map<String, VendorIntents>>() {
                    }.getType());
        } catch (Exception e) {
            LogUtil.log("DeviceSettingsManager", "vendor list unreadable: " + e);
            return;
        }
        // The lookup key is the manufacturer in lower case with the ROOT locale, so "ABC" looks up
        // "abc". String.valueOf turns a null manufacturer into "null" instead of throwing.
        VendorIntents vendor = vendors == null ? null
                : vendors.get(String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT));
        // A maker with no entry, or an entry without an autostart list, gets an empty list, so
        // getAutoStartIntent then returns null.
        autostartIntents = vendor == null || vendor.autostart == null
                ? Collections.<AutostartIntent>emptyList() : vendor.autostart;
        batteryManagerIntents = vendor == null || vendor.battery == null
                ? Collections.<BatteryManagerIntent>emptyList() : vendor.battery;
    }

    /** Android's battery optimisation list, while the app is not exempt from it. */
    public Intent getBatteryIntent() {
        // isIgnoringBatteryOptimizations and this settings action exist only from API 23, so older
        // phones get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            return null;
        }
        return resolvable(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    public Intent getAutoStartIntent() {
        // Candidates are tried in the order the JSON lists them, and the first one the phone can
        // open is returned.
        for (AutostartIntent candidate : autostartIntents) {
            Intent intent = resolvable(build(candidate.getComponent(), candidate.getAction(), candidate.getExtras()));
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    public Intent getPowerManagementIntent() {
        for (BatteryManagerIntent candidate : batteryManagerIntents) {
            Intent intent = resolvable(build(candidate.getComponent(), candidate.getAction(), candidate.getExtras()));
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * component is "package/class"; each extra is "key=value", "true" and "false" giving a boolean
     * and "$PACKAGE" the app's package name.
     */
    private Intent build(String component, String action, List<String> extras) {
        // Without an action the intent is empty and relies on the component alone to reach a
        // screen.
        Intent intent = action != null ? new Intent(action) : new Intent();
        if (component != null) {
            // unflattenFromString returns null for text without a '/', which leaves the intent
            // without a component.
            intent.setComponent(ComponentName.unflattenFromString(component));
        }
        if (extras != null) {
            for (String extra : extras) {
                int eq = extra.indexOf('=');
                // Entries with no '=' or with an empty key are skipped. "key=" is kept and puts an
                // empty string.
                if (eq <= 0) {
                    continue;
                }
                String key = extra.substring(0, eq);
                String value = extra.substring(eq + 1).replace("$PACKAGE", context.getPackageName());
                // The comparison is case-sensitive: "flag=true" puts boolean true, while
                // "flag=True" puts the string "True".
                if ("true".equals(value) || "false".equals(value)) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        // NEW_TASK is needed to start an activity from the application context that this class
        // holds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Intent resolvable(Intent intent) {
        // MATCH_DEFAULT_ONLY considers only activities that accept CATEGORY_DEFAULT, which
        // startActivity requires for implicit intents. Without it, a candidate could resolve here
        // and then fail to start.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
                ? intent : null;
    }

    /** One maker's entry in the vendor list. */
    private static final class VendorIntents {
        /**
         * Gson fills these fields by name, so each maker's JSON object must use the keys
         * "autostart" and "battery".
         */
        ArrayList<AutostartIntent> autostart;
        ArrayList<BatteryManagerIntent> battery;
    }
}
