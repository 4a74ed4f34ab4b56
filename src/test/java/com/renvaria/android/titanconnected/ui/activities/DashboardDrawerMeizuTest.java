package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.meizuapp.database.MeizuAppDatabase;
import com.app.meizuapp.ui.compundviews.AnalogClockAdjustViewHours;
import com.app.meizuapp.ui.compundviews.AnalogClockAdjustViewMinutes;
import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lanvivel.commons.model.server.BandSettingsModel;

import net.veltalio.lib.ble.MeizuWatchStandIn;
import net.veltalio.lib.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DeviceModel;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;

/**
 * The Meizu drawer's jobs from the app's start, and the dashboard's sync on opening (job 15): onboarded with a
 * Meizu watch (Onboarded), the user opens a drawer item on the dashboard and does the job; what reaches the watch stand-in, what the phone stores and
 * what the server stand-in keeps is checked. The watch is bound, so its link is AUTHED, which alarms and
 * notifications ask for; it is not activated (the server stand-in refuses that), and none of these jobs asks.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardDrawerMeizuTest {

    private AppRun run;
    private Activity dashboard;
    private MeizuWatchStandIn watch;

    @Before
    public void onboard() throws Exception {
        run = AppRun.phone();
        dashboard = Onboarded.atDashboard(run, DeviceModel.MEIZU);
        watch = Onboarded.meizu;
    }

    @After
    public void close() {
        if (Onboarded.meizu != null) {
            Onboarded.meizu.shutdown();
        }
        run.close();
    }

    /** Job 15: the dashboard, opened on a watch with steps, stores today's count that the watch reports. */
    @Test
    public void openingTheDashboardStoresTodaysStepsFromTheWatch() {
        Calendar today = Calendar.getInstance();
        Onboarded.await(run, () -> MeizuAppDatabase.getInstance(run.app).stepsDao().getStepsForDay(
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)) == watch.steps);
    }

    /** Job 20: the hands as the user sets them on the dials reach the watch with the phone's time. */
    @Test
    public void calibrateSetsTheWatchHandsWhereTheUserPutsThem() {
        Activity calibration = DashboardDrawerSs01Test.drawer(run, dashboard, 3, "CalibrationActivity");
        int setTimes = sent(0x09).size(); // pairing calibrated once
        // The hour hand dragged to three o'clock, then the minute hand to half past.
        AnalogClockAdjustViewHours hours = calibration.findViewById(R.id.analog_clock_picker);
        drag(hours, hours.getTimeHour() * 30 + hours.getTimeMinute() / 2.0, 90.5);
        calibration.findViewById(R.id.done).performClick();
        run.idle(100);
        AnalogClockAdjustViewMinutes minutes = calibration.findViewById(R.id.analog_clock_picker);
        drag(minutes, minutes.getTimeMinute() * 6, 180.5);
        calibration.findViewById(R.id.done).performClick();
        run.idle(100);
        calibration.findViewById(R.id.nextBtn).performClick();

        // The watch's set-time command (0x09) carries the hands: hour at byte 4, minutes at byte 5.
        Onboarded.await(run, () -> sent(0x09).size() > setTimes);
        byte[] last = sent(0x09).get(setTimes);
        assertEquals(Arrays.asList(3, 30), Arrays.asList((int) last[4], (int) last[5]));
        assertEquals(calibration.getString(R.string.watch_successfully_calibrated), Onboarded.lastToast());
        assertTrue(calibration.isFinishing());
    }

    /** Job 21: alarm 1 set to 7:30 on Mondays and Wednesdays. */
    @Test
    public void alarmReachesTheWatchAndIsSavedAndUploaded() throws Exception {
        Activity alarms = DashboardDrawerSs01Test.drawer(run, dashboard, 1, "AlarmActivity");
        alarms.findViewById(R.id.alarm_1_layout).performClick();
        Activity setting = Onboarded.follow(run, alarms, "AlarmSettingActivity");
        TimePicker time = setting.findViewById(R.id.timePicker);
        time.setHour(7);
        time.setMinute(30);
        setting.findViewById(R.id.frequency).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ListView list = days.findViewById(R.id.daysList);
        list.performItemClick(null, 1, 1); // Monday
        list.performItemClick(null, 3, 3); // Wednesday
        days.findViewById(R.id.ok_button).performClick();
        setting.findViewById(R.id.save_button).performClick();
        Onboarded.await(run, setting::isFinishing);
        run.returnResult(setting);

        // 7:30, Monday and Wednesday (week bits 6 and 4), alarm 1, on and repeating
        assertArrayEquals(new byte[]{7, 30, 80, (1 << 4) | 3}, watch.alarms[0]);
        assertTrue(PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.IS_ALARM_SET, false));
        BandSettingsModel.DataBean.AlarmBean.ListBean saved = Prefs.getAlarmInfo(run.app).getList().get(0);
        assertEquals(Arrays.asList("07:30:00", "-M-W---", true), Arrays.asList(saved.getTime(), saved.getDays(), saved.isOn()));
        Onboarded.await(run, () -> DashboardDrawerSs01Test.serverHas(run, "alarm"));
        JSONObject first = DashboardDrawerSs01Test.settingsOnServer(run).getJSONObject("alarm").getJSONArray("list").getJSONObject(0);
        assertEquals(Arrays.asList("07:30:00", "-M-W---"), Arrays.asList(first.getString("time"), first.getString("days")));
    }

    /** Job 25: do-not-disturb and SMS alerts switched on and saved; an SMS then reaches the watch. */
    @Test
    public void notificationsAreSavedAndAnSmsReachesTheWatch() throws Exception {
        Activity notifications = DashboardDrawerSs01Test.drawer(run, dashboard, 2, "NotificationsActivity");
        notifications.findViewById(R.id.sw_dnd).performClick();
        notifications.findViewById(R.id.sw_sms_notification).performClick();
        notifications.findViewById(R.id.btn_save_notification_data).performClick();
        assertTrue(notifications.isFinishing());
        assertTrue(Prefs.getNotificationInfo(run.app).getSmsNotify().isEnabled());
        Onboarded.await(run, () -> DashboardDrawerSs01Test.serverHas(run, "notification"));
        JSONObject saved = DashboardDrawerSs01Test.settingsOnServer(run).getJSONObject("notification");
        assertTrue(saved.getJSONObject("dndSettings").getBoolean("enabled") && saved.getJSONObject("smsNotify").getBoolean("enabled"));

        // An SMS arrives on the phone: the watch is told and vibrates.
        int vibrations = watch.vibrations;
        run.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        Onboarded.await(run, () -> watch.vibrations == vibrations + 1);
    }

    /** Job 24: with the phone finder on, the watch's button rings the phone, for 20 s. */
    @Test
    public void watchButtonRingsThePhoneForTwentySeconds() {
        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true); // given to the app before
        ListView drawer = dashboard.findViewById(R.id.dashboard_list);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 480, 800);
        drawer.getChildAt(0).findViewById(R.id.toggle).performClick();
        assertTrue(PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, false));

        AudioManager audio = (AudioManager) run.app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_RING);
        long pressed = SystemClock.uptimeMillis();
        watch.pressFindPhone();
        // The ring is turned up to full and the phone shows where it is; 20 s on, the ring is back as it was.
        int full = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        Onboarded.await(run, () -> audio.getStreamVolume(AudioManager.STREAM_RING) == full);
        Notification found = shadowOf(notifications).getAllNotifications().get(shadowOf(notifications).size() - 1);
        assertEquals(run.app.getString(R.string.phone_found), found.extras.getString(Notification.EXTRA_TITLE));
        Onboarded.await(run, () -> audio.getStreamVolume(AudioManager.STREAM_RING) == volume);
        assertTrue(SystemClock.uptimeMillis() - pressed >= 20000);
    }

    /**
     * Job 34: the About screen offers the firmware newer than the watch's; the update starts, and stops at the
     * firmware image the app does not ship (its asset ota.img): no update packet reaches the watch.
     */
    @Test
    public void firmwareUpdateStopsAtTheMissingImage() {
        Activity about = DashboardDrawerSs01Test.drawer(run, dashboard, 5, "AboutYourWatchActivity");
        assertEquals("10840", ((TextView) about.findViewById(R.id.watch_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.update_badge).getVisibility());
        about.findViewById(R.id.firmware_row).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.firmware_update_pop) + " 10841",
                ((TextView) offer.findViewById(R.id.firmware_version)).getText().toString());
        offer.findViewById(R.id.dialog_action).performClick();
        run.idle(2000);

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(0, progress.getProgress());
        assertTrue(watch.receivedOn(Utils.UUID_WATCH_4).isEmpty());
    }

    /** A finger on the dial at one angle (degrees clockwise from twelve), dragged to another and let go. */
    private static void drag(View dial, double from, double to) {
        // the dial centres its hands on the view when it is first drawn
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(dial, MotionEvent.ACTION_DOWN, from);
        touch(dial, MotionEvent.ACTION_MOVE, to);
        touch(dial, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View dial, int action, double degrees) {
        double radius = Math.min(dial.getWidth(), dial.getHeight()) / 3.0;
        MotionEvent event = MotionEvent.obtain(0, 0, action, (float) (dial.getWidth() / 2.0 + radius * Math.sin(Math.toRadians(degrees))),
                (float) (dial.getHeight() / 2.0 - radius * Math.cos(Math.toRadians(degrees))), 0);
        dial.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The watch's commands of this code (byte 3) the app wrote, in order. */
    private List<byte[]> sent(int code) {
        List<byte[]> out = new ArrayList<>();
        for (byte[] packet : watch.receivedOn(Utils.UUID_WATCH_2)) {
            if ((packet[3] & 0xff) == code) {
                out.add(packet);
            }
        }
        return out;
    }
}
