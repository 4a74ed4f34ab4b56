package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The alarm list layout is bound through the module's mapper to its generated binding, view by view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmSetupBindingTest {

    @Test
    public void theAlarmLayoutIsBoundToItsViewsAndItsBindingsRun() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();

        DataBindingBase binding = DataBindingUtil.setContentView(activity, R.layout.activity_alarm);

        assertTrue(binding instanceof AlarmSetupBinding);
        assertSame(activity.findViewById(R.id.alarm_1_layout), binding.alarmRow1);
        assertSame(activity.findViewById(R.id.alarm_switch_2), binding.alarmSwitch2);
        assertSame(activity.findViewById(R.id.alarm_3_time), binding.alarmTime3);
        assertSame(activity.findViewById(R.id.alarm_frequency_3), binding.alarmRepeat3);
        assertSame(activity.findViewById(R.id.alarm_action_bar_item), binding.actionBarAction);
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
    }
}
