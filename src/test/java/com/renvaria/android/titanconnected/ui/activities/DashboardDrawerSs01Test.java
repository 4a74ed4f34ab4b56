package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.CalibrationTestPages.page;
import static unnamed.CalibrationTestPages.turnHand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import lanvivel.commons.service.CloveNotificationListenerService;

import renvaria.com.ss01.bluetooth.Ss01WatchStandIn;
import unnamed.AppPreferences;
import unnamed.DeviceModel;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;

/**
 * The SS01 drawer's jobs from the app's start: onboarded with an SS01 (Onboarded), the user opens a
 * drawer item on the dashboard and does the job; what reaches the watch stand-in, what the phone
 * stores and what the server stand-in keeps is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardDrawerSs01Test {

    private AppRun run;
    /**
     * The dashboard that onboarding ended on; every drawer tap and row lookup goes through it.
     */
    private Activity dashboard;
    private Ss01WatchStandIn watch;

    @Before
    public void onboard() throws Exception {
        run = AppRun.phone();
        dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);
        watch = Onboarded.ss01;
    }

    @After
    public void close() {
        // Closing the run after each test keeps one test's app and server state out of the next.
        run.close();
    }

    /** Taps a row of the dashboard's drawer; the screen it opened, which must be the named one. */
    static Activity drawer(AppRun run, Activity dashboard, int row, String screen) {
        // The row number is a list position; 0 is the phone finder, 1 secondary time zone, 2
        // notifications and 3 calibrate in these tests.
        ListView list = dashboard.findViewById(R.id.dashboard_list);
        // the user waits for the dashboard's sync with the watch to end
        Onboarded.await(run, () -> ((DashboardBaseActivity) dashboard).isWatchIdle);
        // A null view is enough here: the click goes to the list's item click listener with the
        // position and id both set to the row.
        list.performItemClick(null, row, row);
        run.idle(100);
        // follow returns the screen the tap started and is given the expected screen name.
        return Onboarded.follow(run, dashboard, screen);
    }

    /** The watch settings that the server stand-in keeps for the signed-in user (app/user/setting). */
    static JSONObject settingsOnServer(AppRun run) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(run.server.baseUrl() + "app/user/setting").openConnection();
        get.setRequestProperty("x-clove-user-id", Prefs.getUserId(run.app));
        try (InputStream in = get.getInputStream()) {
            // Only the data object of the reply is returned; a missing data key throws, which
            // serverHas treats as not stored yet.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    @Test
    public void calibrateTurnsTheWatchHandsBackToTwelveAndSetsItsTime() {
        // Row 3 opens the SS01 calibration pager; its pages are reached by position through page.
        FragmentActivity calibration = (FragmentActivity) drawer(run, dashboard, 3, "SS01CalibrationActivity");
        int pager = R.id.calibrate_fragment_viewpager;
        page(calibration, pager, 0).findViewById(R.id.nextBtn).performClick();
        run.idle(100);
        // The first Next puts the watch into zero-setting mode before any hand is moved.
        assertTrue(watch.zeroSettingMode);
        // The hands stand at 3, 9 and 6 o'clock: the user drags each on the dial to where it stands.
        turnHand(page(calibration, pager, 1), 90);
        page(calibration, pager, 1).findViewById(R.id.nextBtn).performClick();
        turnHand(page(calibration, pager, 2), 270);
        page(calibration, pager, 2).findViewById(R.id.nextBtn).performClick();
        turnHand(page(calibration, pager, 3), 180);
        page(calibration, pager, 3).findViewById(R.id.nextBtn).performClick();
        page(calibration, pager, 4).findViewById(R.id.secondsHandRightArrow).performClick();
        run.idle(100);
        // Cleared so that the check below sees only the clock that Done sends, not one set during
        // onboarding.
        watch.clock = null;
        page(calibration, pager, 4).findViewById(R.id.doneBtn).performClick();
        // The long idle gives the hand moves and the clock write time to reach the watch after
        // Done.
        run.idle(4000);

        // by motor: hour hand, offset hand, minute hand (moved on two by the fine step)
        assertEquals(Arrays.asList(270, 180, 92), Arrays.asList(watch.hands[0], watch.hands[1], watch.hands[2]));
        // Done takes the watch back out of zero-setting mode.
        assertFalse(watch.zeroSettingMode);
        // The watch's clock is set to the phone's time in the phone's zone.
        String offset = new SimpleDateFormat("Z", Locale.US).format(new Date());
        // The "Z" pattern gives an offset such as "+0530". It is rewritten as "+05:30" and
        // compared with the clock string from index 20 on, where the watch keeps the zone.
        assertEquals(offset.substring(0, 3) + ":" + offset.substring(3), watch.clock.substring(20));
        // Each hand turn is what carries it clockwise from where it was dragged to twelve: 90
        // needs 270, 180 needs 180, and 270 needs 90 plus 2 from the fine step, giving 92.
        assertTrue(calibration.isFinishing());
    }

    @Test
    public void secondaryTimeZoneReachesTheWatchAndTheServer() throws Exception {
        // Row 1 opens the secondary time zone search; the query must narrow the list to exactly
        // one row before it is tapped.
        Activity zones = drawer(run, dashboard, 1, "ActivitySecondaryTimeZone");
        ((SearchView) zones.findViewById(R.id.searchView)).setQuery("kolkata", false);
        RecyclerView list = zones.findViewById(R.id.timezoneRecyclerView);
        Onboarded.await(run, () -> list.getAdapter().getItemCount() == 1);
        Onboarded.tapRow(list, 0);
        zones.findViewById(R.id.save_settings).performClick();
        run.idle(100);

        // The watch gets the zone as a signed hhmm offset, here Kolkata's +05:30 without the
        // colon.
        assertEquals("+0530", watch.timeZone);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Secondary Time Zone configured successfully", shadowOf(done).getMessage().toString());
        // The neutral button closes the success dialog, and that is what finishes the screen.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        run.idle(100);
        assertTrue(zones.isFinishing());
        assertEquals("Asia/Kolkata", Prefs.getDualTimezone(run.app).getTimeZones().get(0).getCity());
        // The upload runs apart from the save, so the server is polled until the dualTime part
        // appears.
        Onboarded.await(run, () -> serverHas(run, "dualTime"));
        assertEquals("Asia/Kolkata", settingsOnServer(run).getJSONObject("dualTime").getJSONArray("timeZones").getJSONObject(0).getString("city"));

        // The phone moves to another zone: the watch gets its secondary zone and the time again.
        watch.timeZone = null;
        // Both fields are cleared so that only the time zone broadcast below can set them again.
        watch.clock = null;
        run.app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // This result is checked after a fixed idle, not awaited, so the re-send has to land
        // within that span.
        run.idle(1100);
        assertEquals("+0530", watch.timeZone);
        assertTrue(watch.clock != null);
    }

    /** The phone's contacts, as its contacts app keeps them: Ann Lee, with one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // No setup is needed; every result is built fresh in query.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone number lookups return the number only when the first selection argument is
            // "7", Ann's contact id. Any other id gets an empty cursor, so the phone query must be
            // given selection arguments.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{"+91 98765 43210"});
                }
                return phones;
            }
            // Every other query on the contacts authority, such as the picked contact's row, gets
            // the single contact with id 7, a phone number flag of "1" and her name.
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{7, "1", "Ann Lee"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining provider operations are never needed by the contact picking flow and
            // do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void notificationsWithAFavouriteContactAreSavedAndAMessageReachesTheWatch() throws Exception {
        // Row 2 opens the SS01 notifications screen, which holds call alerts, app notifications
        // and the idle alert entry.
        Activity notifications = drawer(run, dashboard, 2, "SS01NotificationsActivity");
        callAlertsForAnn(notifications);
        assertEquals("Ann Lee", ((TextView) notifications.findViewById(R.id.contact_1)).getText().toString());
        // App notifications: the app is let read them in the phone's settings.
        notifications.findViewById(R.id.notification_switch).performClick();
        // Turning on app notifications sends the user to the system's notification listener
        // settings.
        Intent access = shadowOf(notifications).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.getAction());
        // Access is given the way the system records it, in the enabled listeners setting, before
        // the app gets its result back.
        Settings.Secure.putString(run.app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(run.app, CloveNotificationListenerService.class).flattenToString());
        // The app gets a cancelled result yet is expected to go on; it rechecks the granted access
        // rather than relying on the result code.
        shadowOf(notifications).receiveResult(access, Activity.RESULT_CANCELED, null);
        notifications.findViewById(R.id.save_settings).performClick();
        assertTrue(notifications.isFinishing());

        // A WhatsApp message arrives on the phone; the system hands it to the app's listener.
        Notification message = new Notification();
        message.tickerText = "Message from Ann: lunch?";
        // The listener service is built on its own and handed the notification directly, in place
        // of the system posting it.
        Robolectric.buildService(CloveNotificationListenerService.class).create().get().onNotificationPosted(
                new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0, message, Process.myUserHandle(), null, 0));
        run.idle(100);
        // One message gives exactly one message alert on the watch.
        assertEquals(1, watch.messageAlerts);

        assertTrue(PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.IS_CALL_NOTIFICATION_ON, false));
        Onboarded.await(run, () -> serverHas(run, "notification"));
        JSONObject calls = settingsOnServer(run).getJSONObject("notification").getJSONObject("callNotify");
        assertTrue(calls.getBoolean("enabled"));
        JSONObject favourite = calls.getJSONArray("favContacts").getJSONObject(0);
        // The picked number "+91 98765 43210" is stored with its spaces removed, and the first
        // favourite has index 1.
        assertEquals(Arrays.asList(1, "Ann Lee", "+919876543210"),
                Arrays.asList(favourite.getInt("index"), favourite.getString("name"), favourite.getString("number")));
    }

    /** Call alerts switched on, with Ann Lee, picked in the phone's contacts, as the first favourite. */
    private static void callAlertsForAnn(Activity notifications) {
        // Calls must be switched on first; the contact row picks a favourite only for call alerts.
        notifications.findViewById(R.id.calls_switch).performClick();
        // Registering the provider under the contacts authority makes every contacts query from
        // the app reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        notifications.findViewById(R.id.relativeLayout1).performClick();
        Intent pick = shadowOf(notifications).getNextStartedActivityForResult().intent;
        // The picker's result is the content URI of contact 7, as the system contact picker
        // returns it.
        shadowOf(notifications).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
    }

    @Test
    public void aCallFromAFavouriteContactAlertsTheWatchUntilItEnds() {
        // Only save is tapped after the contact pick, so the call settings come from
        // callAlertsForAnn.
        Activity notifications = drawer(run, dashboard, 2, "SS01NotificationsActivity");
        callAlertsForAnn(notifications);
        notifications.findViewById(R.id.save_settings).performClick();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE));

        // Ann calls and hangs up unanswered: the watch alerts, then shows a missed call.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+91 98765 43210");
        // A ringing call from the favourite's number turns the watch's call alert on.
        Onboarded.await(run, () -> watch.callAlert);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Hanging up while still ringing ends the alert and counts one missed call.
        Onboarded.await(run, () -> !watch.callAlert && watch.missedCalls == 1);
        // A caller who is no favourite does not reach the watch.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+91 91234 56789");
        // A non-favourite call is checked after a fixed idle, since there is nothing to await when
        // nothing should happen.
        run.idle(1000);
        assertFalse(watch.callAlert);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        // Call alerts switched off: Ann's call does not reach the watch either.
        notifications = drawer(run, dashboard, 2, "SS01NotificationsActivity");
        // Reopening the screen shows the saved settings, so this tap turns the call switch off
        // again.
        notifications.findViewById(R.id.calls_switch).performClick();
        notifications.findViewById(R.id.save_settings).performClick();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+91 98765 43210");
        run.idle(1000);
        assertFalse(watch.callAlert);
        // The count stays at 1, so neither the non-favourite call nor this one was counted.
        assertEquals(1, watch.missedCalls);
    }

    @Test
    public void idleAlertSetFromTheNotificationsScreenReachesTheWatchAndTheServer() throws Exception {
        Activity notifications = drawer(run, dashboard, 2, "SS01NotificationsActivity");
        // The idle alert is reached from the notifications screen, and the screen named in follow
        // must match its class name exactly.
        notifications.findViewById(R.id.idle_alert_card_view).performClick();
        Activity idleAlert = Onboarded.follow(run, notifications, "IdleAlertAcivity");
        idleAlert.findViewById(R.id.switch_time_interval).performClick();
        idleAlert.findViewById(R.id.layout_start_time).performClick();
        // Each time row opens a time picker dialog, which pickTime fills and confirms.
        pickTime(10, 15);
        idleAlert.findViewById(R.id.layout_end_time).performClick();
        pickTime(18, 45);
        idleAlert.findViewById(R.id.layout_interval_time).performClick();
        Dialog interval = ShadowDialog.getLatestDialog();
        ((NumberPicker) interval.findViewById(R.id.duration_picker)).setValue(2); // 45 minutes
        interval.findViewById(R.id.ok).performClick();
        idleAlert.findViewById(R.id.btn_save).performClick();
        // The watch's string is start, end and interval, each as two-digit hours then minutes: 10
        // 15, 18 45, 00 45.
        run.idle(100);

        // From 10:15 to 18:45, every 0 h 45 min.
        assertEquals("101518450045", watch.idleAlert);
        assertTrue(idleAlert.isFinishing());
        assertEquals(45, AppPreferences.getInstance(run.app).getIdleAlertSettings().getIntervalMinute());
        // The server keeps the same times as hh:mm:ss and the interval as a duration.
        Onboarded.await(run, () -> serverHas(run, "sedentaryAlert"));
        JSONObject alert = settingsOnServer(run).getJSONObject("sedentaryAlert");
        assertEquals(Arrays.asList(true, "10:15:00", "18:45:00", "00:45:00"), Arrays.asList(alert.getBoolean("enabled"),
                alert.getString("startTime"), alert.getString("endTime"), alert.getString("interval")));

        // Switched off again, the watch's alert is off (every field 24).
        notifications.findViewById(R.id.idle_alert_card_view).performClick();
        idleAlert = Onboarded.follow(run, notifications, "IdleAlertAcivity");
        idleAlert.findViewById(R.id.switch_time_interval).performClick();
        idleAlert.findViewById(R.id.btn_save).performClick();
        run.idle(100);
        assertEquals("242424242424", watch.idleAlert);
    }

    @Test
    public void phoneFinderIsSwitchedOnOnceTheAppMayPassDoNotDisturb() {
        // No drawer helper here: the phone finder is a switch inside row 0, not a row that opens a
        // screen.
        ListView drawer = dashboard.findViewById(R.id.dashboard_list);
        View finder = row(drawer, 0);
        // Notification policy access has not been granted, so the app refuses to turn the finder
        // on.
        finder.findViewById(R.id.toggle).performClick();
        // Without access to do-not-disturb the switch goes back off and the app asks for it.
        assertFalse(((SwitchCompat) finder.findViewById(R.id.toggle)).isChecked());
        // The dialog's button sends the user to the do-not-disturb access settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        Intent settings = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        // Access is granted before the result comes back, so the app sees it when it rechecks.
        shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // The cancelled result still turns the finder on, because the app goes by the granted
        // access.
        shadowOf(dashboard).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertTrue(PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, false));
        // The row is looked up again after the change, since the list may rebind its views.
        finder = row(drawer, 0);
        assertTrue(((SwitchCompat) finder.findViewById(R.id.toggle)).isChecked());
        // The subtitle shows the "on" string followed by a space.
        assertEquals(run.app.getString(R.string.on) + " ", ((TextView) finder.findViewById(R.id.subTitle)).getText().toString());
    }

    /** A row of the drawer's list, laid out as on the phone's screen. */
    private static View row(ListView list, int position) {
        // A ListView creates child views only once measured and laid out. The fixed 480 by 800
        // size makes the early rows exist, and a position past the last visible row gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    /** Sets the time on the open time picker and confirms it. */
    private static void pickTime(int hour, int minute) {
        // This relies on the dialog just opened by the row tap being the latest one, so it must be
        // called right after that tap.
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        picker.findViewById(R.id.ok).performClick();
    }

    static boolean serverHas(AppRun run, String part) {
        // Used as a poll inside Onboarded.await: any failure, such as an unreachable server or a
        // missing data object, counts as not stored yet, and polling continues.
        try {
            return settingsOnServer(run).has(part);
        } catch (Exception e) {
            return false;
        }
    }
}
