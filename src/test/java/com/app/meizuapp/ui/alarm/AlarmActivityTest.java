/*
 * Saves a list of alarms through Prefs, opens AlarmActivity and loads them, then checks what the
 * rows show: the time in 12-hour form, the repeat label and the on switch. One test stores three
 * alarms and the other two, and both expect the screen's parent layout to be visible.
 */
package com.app.meizuapp.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.renvaria.android.titanconnected.R;

import lanvivel.commons.model.server.BandSettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.Prefs;

/** The watch's stored alarms are bound, through the alarm layout's binding, to the rows of the alarm screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmActivityTest {

    /**
     * Builds one stored alarm from its slot index, a HH:mm:ss time, whether it is on and repeats,
     * and a seven-character day mask.
     */
    private static BandSettingsModel.DataBean.AlarmBean.ListBean alarm(int index, String time, boolean on, boolean repeat, String days) {
        BandSettingsModel.DataBean.AlarmBean.ListBean bean = new BandSettingsModel.DataBean.AlarmBean.ListBean();
        bean.setIndex(index);
        bean.setTime(time);
        bean.setIsOn(on);
        bean.setIsRepeat(repeat);
        bean.setDays(days);
        return bean;
    }

    @Test
    public void theStoredAlarmsFillTheRows() {
        List<BandSettingsModel.DataBean.AlarmBean.ListBean> list = new ArrayList<>();
        // A mask with every day set and repeat on is expected to read "Everyday"; a mask of dashes
        // with repeat off reads "Once".
        list.add(alarm(0, "07:05:00", true, true, "SMTWTFS"));
        list.add(alarm(1, "21:30:00", false, false, "-------"));
        list.add(alarm(2, "00:00:00", false, false, "-------"));
        BandSettingsModel.DataBean.AlarmBean alarms = new BandSettingsModel.DataBean.AlarmBean();
        alarms.setList(list);
        // The alarms are saved before the activity is built, so they are stored when it loads
        // them.
        Prefs.saveAlarmInfo(RuntimeEnvironment.getApplication(), alarms);
        AlarmActivity activity = Robolectric.setupActivity(AlarmActivity.class);

        // loadAlarms is called directly once the activity is resumed, and the checks read the rows
        // it fills.
        activity.loadAlarms();

        // 07:05:00 shows as 07:05 AM and 21:30:00 as 09:30 PM: hours past 12 drop by 12 and keep a
        // leading zero.
        assertEquals("07:05 AM", ((TextView) activity.findViewById(R.id.alarm_1_time)).getText().toString());
        assertEquals("Everyday", ((TextView) activity.findViewById(R.id.alarm_frequency_1)).getText().toString());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.alarm_switch_1)).isChecked());
        assertEquals("09:30 PM", ((TextView) activity.findViewById(R.id.alarm_2_time)).getText().toString());
        assertEquals("Once", ((TextView) activity.findViewById(R.id.alarm_frequency_2)).getText().toString());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.alarm_switch_2)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parent_layout).getVisibility());
    }

    /** With only two alarms on the watch the screen opens and shows both. */
    @Test
    public void twoStoredAlarmsFillTheirRows() {
        List<BandSettingsModel.DataBean.AlarmBean.ListBean> list = new ArrayList<>();
        list.add(alarm(0, "07:05:00", true, true, "SMTWTFS"));
        list.add(alarm(1, "21:30:00", false, false, "-------"));
        BandSettingsModel.DataBean.AlarmBean alarms = new BandSettingsModel.DataBean.AlarmBean();
        alarms.setList(list);
        Prefs.saveAlarmInfo(RuntimeEnvironment.getApplication(), alarms);
        AlarmActivity activity = Robolectric.setupActivity(AlarmActivity.class);

        // With no third entry stored, the second row must still fill and the layout must still
        // show.
        activity.loadAlarms();

        assertEquals("09:30 PM", ((TextView) activity.findViewById(R.id.alarm_2_time)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parent_layout).getVisibility());
    }
}
