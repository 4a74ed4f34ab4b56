package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The background-settings step offers a settings screen only where the phone has it: the maker's
 * auto-start screen from the vendor list, and Android's battery optimisation list until the app is
 * exempt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSettingsManagerTest {

    @Test
    public void offersOnlyTheScreensThePhoneHas() {
        Context app = RuntimeEnvironment.getApplication();
        DeviceSettingsManager manager = DeviceSettingsManager.getInstance(app);
        ComponentName autostart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");

        ShadowBuild.setManufacturer("Xiaomi");
        manager.initialize();
        assertNull(manager.getAutoStartIntent());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        assertEquals(autostart, manager.getAutoStartIntent().getComponent());

        ShadowBuild.setManufacturer("Google");
        manager.initialize();
        assertNull(manager.getAutoStartIntent());

        ComponentName settings = new ComponentName("com.android.settings", "BatteryOptimization");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        assertNotNull(manager.getBatteryIntent());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertNull(manager.getBatteryIntent());
    }
}
