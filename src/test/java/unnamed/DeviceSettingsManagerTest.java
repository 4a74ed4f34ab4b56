/*
 * Opens ConfigureSettingsActivity three times under Robolectric, changing the reported
 * manufacturer and the package manager's known activities between openings, and checks whether the
 * auto-start card is shown. The card should appear only when the maker is Xiaomi and its
 * auto-start activity resolves. In that case the card's button must start exactly that component.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;

import com.renvaria.android.permissionsandsettings.ConfigureSettingsActivity;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The background-settings step shows the maker's auto-start screen only where the phone has it,
 * and its button opens that screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSettingsManagerTest {

    /**
     * The component the screen is expected to start; only after it is registered with the shadow
     * package manager can it be resolved.
     */
    private static final ComponentName XIAOMI_AUTOSTART = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");

    @Test
    public void autoStartCardShowsTheMakersScreenOnlyWhereThePhoneHasIt() {
        // First opening: the maker is set but the activity is not yet registered, so the card
        // stays gone.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals(View.GONE, open().findViewById(R.id.autostart_card).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(XIAOMI_AUTOSTART);
        ConfigureSettingsActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.autostart_card).getVisibility());
        screen.findViewById(R.id.button_enable_auto_start).performClick();
        assertEquals(XIAOMI_AUTOSTART, shadowOf(screen).getNextStartedActivity().getComponent());

        // The registered activity is still in the package manager here, so this opening shows that
        // a different maker alone hides the card.
        ShadowBuild.setManufacturer("Google");
        assertEquals(View.GONE, open().findViewById(R.id.autostart_card).getVisibility());
    }

    /**
     * Builds a fresh activity for each check, so each one reads the manufacturer and the package
     * manager as they stand at that moment.
     */
    private static ConfigureSettingsActivity open() {
        return Robolectric.buildActivity(ConfigureSettingsActivity.class).setup().get();
    }
}
