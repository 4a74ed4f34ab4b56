package com.renvaria.android.titanconnected.ui.activities;

import static com.renvaria.android.titanconnected.Onboarded.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.fitnesssync.FitnessSyncScheduler;
import com.renvaria.android.titanconnected.ui.dashboard.viewmodel.DashboardViewModel;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import lanvivel.commons.titanconnecteddb.database.SS01AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import renvaria.com.ss01.bluetooth.Ss01WatchStandIn;
import server.AppServer;
import unnamed.ApiClient;
import unnamed.DeviceModel;
import unnamed.Prefs;

/**
 * Jobs 12-19, the dashboard of an SS01 watch, each from the app's start: a fresh phone, the
 * onboarding as the user goes through it, then the job as the user or the phone does it, checked
 * in what the app stores (the walk and sleep tables), what the server stand-in received and what
 * the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    private AppRun run;
    private DashboardActivity dashboard;
    private Ss01WatchStandIn watch;

    @Before
    public void phone() throws Exception {
        run = AppRun.phone();
    }

    @After
    public void close() {
        run.close();
    }

    /** Onboarding to the dashboard; the watch syncs a second after it opens. */
    private void toDashboard() throws Exception {
        dashboard = (DashboardActivity) Onboarded.atDashboard(run, DeviceModel.SS01);
        watch = Onboarded.ss01;
    }

    /** Job 15: the dashboard opens and syncs the steps the wearer has taken today from the watch. */
    @Test
    public void openingTheDashboardSyncsTodayFromTheWatch() throws Exception {
        toDashboard();
        watch.walk(Calendar.getInstance(), 777);

        await(run, () -> "777".equals(query("select value from dailywalkdata where mDate = date('now', 'localtime')")));
        await(run, () -> "0".equals(query("select walk_last_sync_at from watch_last_sync")));
        assertEquals("Synced with the watch", toast());
        assertEquals("777", text(dashboard, R.id.layout_header_title));
    }

    /**
     * Job 12: after the user pulls the page down, the week comes from the watch; each day has its
     * page, the last one today's: two days back the walk of that day and the sleep of the night
     * before it. "Jump to today" in the options goes back to the last page.
     */
    @Test
    public void dayPagesShowEachDaysWalkAndSleep() throws Exception {
        toDashboard();
        // the sync on opening ends first (a refresh while it runs is not taken)
        await(run, () -> query("select walk_last_sync_at from watch_last_sync") != null && dashboard.isWatchIdle);
        watch.walk(at(-2, 10), 1234);
        Calendar night = at(-3, 21);
        night.set(Calendar.MINUTE, 30);
        watch.sleep(night, 120, 1);
        night.add(Calendar.MINUTE, 120);
        watch.sleep(night, 180, 2);
        night.add(Calendar.MINUTE, 180);
        watch.sleep(night, 180, 1);
        watch.walk(Calendar.getInstance(), 777);
        run.idle(3000);
        pullToRefresh();
        // The watch's sleep day is the calendar day: the night's hours after midnight.
        await(run, () -> "330".equals(query("select value from dailysleepdata where date = '" + day(-2) + "'")));
        await(run, () -> "7".equals(query("select count(*) from dailysleepdata")) && dashboard.isWatchIdle);

        ViewPager pager = page().getView().findViewById(R.id.viewPager);
        await(run, () -> pager.getAdapter().getCount() == 7);
        assertEquals(6, pager.getCurrentItem());
        assertEquals("777", cardText(R.id.open_step_count_text));
        pager.setCurrentItem(4);
        await(run, () -> "1234".equals(cardText(R.id.open_step_count_text)));
        await(run, () -> "7,59".equals(sleepCard()));

        dashboard.findViewById(R.id.dashboard_button_options).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_jump_today).performClick();
        run.idle(500);
        assertEquals(6, pager.getCurrentItem());

        // The sleep card's month chart: the same night a year ago, kept from the watch then but for
        // its last light hours, is a month of its own, and this year's bar shows this year's night.
        SS01AppDatabase db = SS01AppDatabase.getInstance(run.app);
        db.beginTransaction();
        try {
            db.getOpenHelper().getWritableDatabase().execSQL("insert into sleepminutedata select date(date, '-1 year') || ' ' || start_time,"
                    + " date(date, '-1 year'), start_time, end_time, codevalue, mac_address, ligth_sleep, deep_sleep, awake, intervalValue"
                    + " from sleepminutedata where date = ? or date = ? and start_time < '04:00:00'", new Object[] {day(-3), day(-2)});
            db.getOpenHelper().getWritableDatabase().execSQL("insert into dailysleepdata select date(date, '-1 year'), mac_address,"
                    + " mac_address || date(date, '-1 year'), deep_sleep, light_sleep, awake, value from dailysleepdata where date = ?",
                    new Object[] {day(-2)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        String yearAgo = query("select min(date) from dailysleepdata");
        await(run, () -> ViewModelProviders.of(dashboard).get(DashboardViewModel.class).getSleepRecords().stream()
                .anyMatch(sleepDay -> yearAgo.equals(sleepDay.getDate())));
        // the days now run from a year ago; two days back is the third page from the end
        pager.setCurrentItem(pager.getAdapter().getCount() - 3);
        await(run, () -> "7,59".equals(sleepCard()));
        int sleep = cards().indexOf(sleepModel());
        ((RecyclerView) dayPage().getView().findViewById(R.id.rv_dashboard)).scrollToPosition(sleep);
        View sleepCard = cardsOnScreen().findViewHolderForAdapterPosition(sleep).itemView;
        sleepCard.findViewById(R.id.open_month_function_button).performClick();
        BarChart months = sleepCard.findViewById(R.id.open_bar_chart);
        assertEquals(2, months.getData().getEntryCount());
        months.highlightValue(new Highlight(1, 0, 0));
        float[] thisMonth = months.getData().getDataSets().get(0).getEntries().get(1).getYVals();
        BarEntry shown = ((HorizontalBarChart) sleepCard.findViewById(R.id.open_sleep_chart)).getData().getDataSets().get(0).getEntries().get(0);
        assertEquals(thisMonth[1] * 60, shown.getYVals()[1], 0.01f);
    }

    /**
     * Job 13: the header shows today's steps and the best day; the watch's battery, low here,
     * comes with the device info after the sync: the low-battery alert and the drawer's gauge.
     */
    @Test
    public void headerShowsTodayTheBestDayAndTheWatchBattery() throws Exception {
        toDashboard();
        watch.battery = 25;
        watch.walk(Calendar.getInstance(), 777);

        await(run, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.messageTextView) != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your watch battery is low", ((TextView) alert.findViewById(R.id.messageTextView)).getText().toString());
        assertEquals("OK", ((TextView) alert.findViewById(R.id.okButton)).getText().toString());
        assertEquals("777", text(dashboard, R.id.layout_header_title));
        assertEquals("777", text(dashboard, R.id.header_steps_count));
        ((android.support.v4.widget.DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        run.idle(500);
        assertEquals(25, ((ProgressBar) dashboard.findViewById(R.id.progress_battery)).getProgress());
    }

    /** Job 14: once the watch's device info is read, the banner comes from the server and is kept. */
    @Test
    public void afterTheDeviceInfoTheBannerIsFetched() throws Exception {
        toDashboard();
        await(run, () -> !Prefs.getDashboardBannerResponse(run.app).isEmpty());
        assertEquals("<html><body></body></html>", Prefs.getDashboardBannerResponse(run.app));
    }

    /**
     * Job 14: a dashboard that cannot reach the server on its start keeps the session; a server
     * that no longer knows the user refuses it: the session has expired, the user confirms, and
     * the app forgets the user and the watch and starts over at the splash.
     */
    @Test
    public void aServerThatNoLongerKnowsTheUserEndsTheSession() throws Exception {
        Activity splash = Onboarded.signedUp(run);
        splash = Onboarded.pickWatch(run, splash, DeviceModel.SS01);
        splash = Onboarded.pair(run, splash, DeviceModel.SS01);
        splash = Onboarded.bodyDataAndGoals(run, splash);
        splash = Onboarded.featuresTour(run, splash);
        run.server.stop();
        dashboard = (DashboardActivity) run.follow(splash);
        await(run, () -> query("select walk_last_sync_at from watch_last_sync") != null);
        assertFalse(sessionExpiredShown());
        assertTrue(Prefs.isBtPairingDone(run.app));

        AppServer otherServer = AppServer.start();
        try {
            run.app.getSharedPreferences(ApiClient.BASE_URL_KEY, Context.MODE_PRIVATE).edit()
                    .putString(ApiClient.BASE_URL_KEY, otherServer.baseUrl()).commit();
            ApiClient.reset();
            dashboard = (DashboardActivity) run.open(new Intent(run.app, DashboardActivity.class));
            await(run, this::sessionExpiredShown);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run.idle(500);
            assertEquals(SplashActivityMicromotor.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
            assertFalse(Prefs.isBtPairingDone(run.app));
        } finally {
            otherServer.stop();
        }
    }

    private boolean sessionExpiredShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && "Your session has expired, please sign in again.".equals(
                String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** Job 16: the periodic sync that the dashboard schedules uploads the synced days to the server. */
    @Test
    public void theScheduledSyncUploadsTheLogs() throws Exception {
        toDashboard();
        watch.walk(Calendar.getInstance(), 777);
        await(run, () -> "777".equals(query("select value from dailywalkdata where mDate = date('now', 'localtime')")));

        run.app.startService(new android.content.Intent("com.google.android.gms.gcm.ACTION_TASK_READY")
                .setClass(run.app, FitnessSyncScheduler.class).putExtra("tag", "tag_fitness_sync"));
        await(run, () -> logsOnServer("WALK").size() > 0);
        JsonElement today = logsOnServer("WALK").get(0);
        assertEquals("777", today.getAsJsonObject().get("value").getAsString());
    }

    /**
     * Job 16: a user who walked with the app on another phone signs in on this one; once the
     * dashboard has synced the watch, the days kept on the server come back into the walk table.
     */
    @Test
    public void aReturningUsersLogsAreRestoredFromTheServer() throws Exception {
        String userId = signedUpOnAnotherPhone();
        toServer("POST", "fitness/log", userId, null, "application/json", ("{\"fitnessLogs\":[{\"date\":\"" + day(-3)
                + "\",\"activityType\":\"WALK\",\"value\":\"4321\",\"activityBaseUnit\":\"STEPS\"}]}").getBytes(StandardCharsets.UTF_8));
        Activity splash = Onboarded.settingsDone(run);
        Activity phone = run.follow(splash);
        Onboarded.enterNumber(run, phone, Onboarded.NUMBER);
        Onboarded.enterCode(run, phone, run.server.codeSentTo(Onboarded.NUMBER));
        await(run, () -> phone.findViewById(R.id.continue_button) != null);
        phone.findViewById(R.id.continue_button).performClick();
        await(run, phone::isFinishing);
        splash = run.returnResult(phone);
        splash = Onboarded.pickWatch(run, splash, DeviceModel.SS01);
        splash = Onboarded.pair(run, splash, DeviceModel.SS01);
        splash = Onboarded.featuresTour(run, splash);
        dashboard = (DashboardActivity) run.follow(splash);

        await(run, () -> "4321".equals(query("select value from dailywalkdata where mDate = '" + day(-3) + "'")));
    }

    /** Job 17: the watch filter lists every watch and the watch paired; choosing "All" is kept. */
    @Test
    public void theWatchFilterKeepsTheChoice() throws Exception {
        toDashboard();
        run.idle(3000);
        dashboard.findViewById(R.id.dashboard_button_options).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_device_selection).performClick();
        Activity filter = run.follow(dashboard);
        RecyclerView list = filter.findViewById(R.id.recyclerView);
        await(run, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(Onboarded.SS01_ADDRESS, Prefs.getWatchFilterMacAddress(run.app));

        Onboarded.tapRow(list, 0);
        filter.onBackPressed();
        run.returnResult(filter);
        assertEquals("All", Prefs.getWatchFilterMacAddress(run.app));
    }

    /** Job 18: the user raises the step goal by a thousand; the server and the watch have the new goal. */
    @Test
    public void theEditedStepGoalGoesToTheServerAndTheWatch() throws Exception {
        toDashboard();
        run.idle(3000);
        dashboard.findViewById(R.id.dashboard_button_options).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_change_step_goal).performClick();
        Activity edit = run.follow(dashboard);
        View wheel = edit.findViewById(R.id.wheel_picker);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 300, 600);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 500, 0));
        edit.findViewById(R.id.btn_next).performClick();

        await(run, edit::isFinishing);
        assertEquals("11000", Prefs.getStepGoal(run.app));
        assertEquals("11000", watch.stepTarget);
        JsonArray goals = fromServer("fitness/goal?activityTypes=WALK").getAsJsonArray("data");
        assertEquals(11000, goals.get(0).getAsJsonObject().get("target").getAsInt());
    }

    /** Job 19: the user picks a category, writes a message and sends it; the server thanks for it. */
    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        toDashboard();
        dashboard.findViewById(R.id.dashboard_button_options).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_send_feedback).performClick();
        Activity feedback = run.follow(dashboard);
        Spinner categories = feedback.findViewById(R.id.spn_fb_categories);
        await(run, () -> categories.getCount() == 3);
        categories.setSelection(2);
        ((TextView) feedback.findViewById(R.id.et_email_id)).setText("ann@example.org");
        ((TextView) feedback.findViewById(R.id.et_leave_msg)).setText("The sleep card is great");
        run.idle(100);
        feedback.findViewById(R.id.btsendfb).performClick();

        await(run, feedback::isFinishing);
        assertEquals("Thank you for your feedback (#1)", toast());
    }

    // ---------------------------------------------------------------- the wearer, the screens, the server

    /** A day before today, at the hour. */
    private static Calendar at(int day, int hour) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, day);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        return at;
    }

    private static String day(int days) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(at(days, 12).getTime());
    }

    /** The text of the last toast (the app's toasts are a layout with one text). */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private String query(String sql) {
        try (Cursor cursor = SS01AppDatabase.getInstance(run.app).query(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Fragment page() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The day page on screen. */
    private Fragment dayPage() {
        ViewPager pager = page().getView().findViewById(R.id.viewPager);
        for (Fragment day : page().getChildFragmentManager().getFragments()) {
            if (day.getArguments() != null && day.getArguments().getInt("fragment_position") == pager.getCurrentItem()) {
                return day;
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /** A view of the cards of the day page on screen, laid out as on the phone. */
    private String cardText(int id) {
        return ((TextView) cardsOnScreen().findViewById(id)).getText().toString();
    }

    private RecyclerView cardsOnScreen() {
        RecyclerView cards = dayPage().getView().findViewById(R.id.rv_dashboard);
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 4000);
        return cards;
    }

    /** The sleep card's hours and minutes ("h,m") of the day page on screen. */
    private String sleepCard() {
        return sleepModel() == null ? null : sleepModel().getCount();
    }

    private com.renvaria.android.titanconnected.model.DashboardUserActivityModel sleepModel() {
        for (Object card : cards()) {
            com.renvaria.android.titanconnected.model.DashboardUserActivityModel model =
                    (com.renvaria.android.titanconnected.model.DashboardUserActivityModel) card;
            if (model.getActivityType().equals("Sleep")) {
                return model;
            }
        }
        return null;
    }

    /** The cards of the day page on screen, in their order. */
    private java.util.List<?> cards() {
        try {
            Field cards = dayPage().getClass().getDeclaredField("dashboardModels");
            cards.setAccessible(true);
            return (java.util.List<?>) cards.get(dayPage());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user pulls the day page down: its refresh listener runs, as the swipe gesture ends. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = dayPage().getView().findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The user's logs of one activity type on the server, as the app reads them. */
    private JsonArray logsOnServer(String type) {
        return fromServer("fitness/log?activityTypes=" + type + "&timeLog=false").getAsJsonArray("data");
    }

    private com.google.gson.JsonObject fromServer(String path) {
        return toServer("GET", path, Prefs.getUserId(run.app), null, null, null);
    }

    /**
     * Ann's sign-up on the phone she used before, as the app makes it: the code the server texts,
     * then her details and photo; her user id.
     */
    private String signedUpOnAnotherPhone() throws Exception {
        String number = Onboarded.NUMBER;
        toServer("GET", "phoneNoVerification/" + number, null, null, null, null);
        String auth = java.util.Base64.getEncoder().encodeToString((number + ":" + run.server.codeSentTo(number)).getBytes(StandardCharsets.UTF_8));
        java.io.ByteArrayOutputStream form = new java.io.ByteArrayOutputStream();
        form.write(("--b\r\nContent-Disposition: form-data; name=\"registration\"\r\n\r\n{\"name\":\"Ann Lee\",\"mobileNumber\":\""
                + number + "\"}\r\n--b\r\nContent-Disposition: form-data; name=\"profilePicture\"; filename=\"ann.png\"\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, form);
        form.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        return toServer("POST", "users", null, auth, "multipart/form-data; boundary=b", form.toByteArray())
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** A call to the server stand-in as this user id (or with this auth token); its reply. */
    private com.google.gson.JsonObject toServer(String method, String path, String userId, String auth, String type, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(run.server.baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (userId != null) {
                connection.setRequestProperty("x-clove-user-id", userId);
            }
            if (auth != null) {
                connection.setRequestProperty("x-clove-auth-token", auth);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                connection.getOutputStream().write(body);
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
