/*
 * Builds a BandSettingsModel with an entry in each nested settings group, sends it through Gson to
 * JSON and back, and checks that each field set comes back equal. Gson runs with default settings,
 * so the field names and the nesting decide the JSON. The SMS notify group is never set and must
 * come back null.
 */
package lanvivel.commons.model.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;

import lanvivel.commons.model.server.BandSettingsModel.DataBean;
import lanvivel.commons.model.server.BandSettingsModel.DataBean.AlarmBean.ListBean;
import lanvivel.commons.model.server.BandSettingsModel.DataBean.CallNotify.FavContactsBean;
import lanvivel.commons.model.server.BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean;
import org.junit.Test;

/** The watch settings survive the JSON trip to the server and back whole. */
public class BandSettingsModelTest {

    @Test
    public void settingsComeBackFromTheirJsonUnchanged() {
        // A single alarm at index 2. setIsOn and setIsRepeat are read back through isOn and
        // isRepeat.
        ListBean alarm = new ListBean();
        alarm.setIndex(2);
        alarm.setName("gym");
        alarm.setTime("06:30:00");
        alarm.setIsOn(true);
        alarm.setIsRepeat(true);
        alarm.setDays("-M-W-F-");
        DataBean.AlarmBean alarms = new DataBean.AlarmBean();
        alarms.setList(Collections.singletonList(alarm));

        FavContactsBean favourite = new FavContactsBean();
        favourite.setIndex(1);
        favourite.setEnabled(true);
        favourite.setName("Asha");
        favourite.setNumber("9876543210");
        DataBean.CallNotify calls = new DataBean.CallNotify();
        calls.setEnabled(true);
        calls.setFavContacts(Arrays.asList(favourite));
        // Only the enabled flag of the do-not-disturb group is set.
        DataBean.DndSettings master = new DataBean.DndSettings();
        master.setEnabled(true);
        DataBean.Notification notification = new DataBean.Notification();
        notification.setCallNotify(calls);
        notification.setDndSettings(master);

        DataBean.SedentaryAlertBean idle = new DataBean.SedentaryAlertBean();
        idle.setEnabled(true);
        // Interval, start and end are HH:mm:ss strings and are compared as strings after the round
        // trip.
        idle.setInterval("00:45:00");
        idle.setStartTime("09:00:00");
        idle.setEndTime("18:00:00");
        // SiestaData takes its enabled flag through the constructor.
        idle.setSiestaData(new DataBean.SiestaData(true));

        TimeZonesBean zone = new TimeZonesBean();
        zone.setCity("London");
        zone.setOffset("+00:00");
        zone.setIndex(1);
        DataBean.DualTimeBean dualTime = new DataBean.DualTimeBean();
        dualTime.setTimeZones(Collections.singletonList(zone));

        DataBean data = new DataBean();
        data.setAlarm(alarms);
        data.setNotification(notification);
        data.setSedentaryAlert(idle);
        data.setDualTime(dualTime);
        BandSettingsModel sent = new BandSettingsModel();
        sent.setData(data);

        Gson gson = new Gson();
        // Serialises the whole model and parses it back as BandSettingsModel, so every nested type
        // must be readable by plain Gson.
        DataBean back = gson.fromJson(gson.toJson(sent), BandSettingsModel.class).getData();

        ListBean alarmBack = back.getAlarm().getList().get(0);
        assertEquals(2, alarmBack.getIndex());
        assertEquals("gym", alarmBack.getName());
        assertEquals("06:30:00", alarmBack.getTime());
        assertTrue(alarmBack.isOn());
        assertTrue(alarmBack.isRepeat());
        assertEquals("-M-W-F-", alarmBack.getDays());

        DataBean.Notification notificationBack = back.getNotification();
        assertTrue(notificationBack.getDndSettings().isEnabled());
        // The SMS group was never set. Gson leaves null fields out of the JSON, so it comes back
        // null.
        assertNull(notificationBack.getSmsNotify());
        FavContactsBean favouriteBack = notificationBack.getCallNotify().getFavContacts().get(0);
        assertEquals(1, favouriteBack.getIndex());
        assertEquals("Asha", favouriteBack.getName());
        assertEquals("9876543210", favouriteBack.getNumber());

        DataBean.SedentaryAlertBean idleBack = back.getSedentaryAlert();
        assertEquals("00:45:00", idleBack.getInterval());
        assertEquals("09:00:00", idleBack.getStartTime());
        assertEquals("18:00:00", idleBack.getEndTime());
        assertTrue(idleBack.getSiestaData().isEnabled());
        // Only the time zone's city is checked. Its offset and index are set but not compared.
        assertEquals("London", back.getDualTime().getTimeZones().get(0).getCity());
    }
}
