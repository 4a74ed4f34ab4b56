package com.renvaria.android.titanconnected.ui.activities;

import static com.renvaria.android.titanconnected.ui.activities.DashboardDrawerSs01Test.drawer;
import static com.renvaria.android.titanconnected.ui.activities.DashboardDrawerSs01Test.serverHas;
import static com.renvaria.android.titanconnected.ui.activities.DashboardDrawerSs01Test.settingsOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CalibrationTestPages.page;
import static unnamed.CalibrationTestPages.turnHand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;
import com.renvaria.mm01.bluetooth.MmWatchStandIn;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import unnamed.Mm02Preferences;
import unnamed.DeviceModel;
import unnamed.PreferencesManager;
import unnamed.Prefs;

/**
 * The MM01 and MM02 drawer's jobs from the app's start: onboarded with the model's watch (Onboarded),
 * the user opens a drawer row on the dashboard (0 time zone, 1 chronograph, 2 calibrate) and does the
 * job; what reaches the watch stand-in, what the phone stores and what the server stand-in keeps is
 * checked. Each model has its own screens, stores and bus commands for these jobs: a test for each.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardDrawerMmTest {

    private AppRun run;
    private Activity dashboard;
    private MmWatchStandIn watch;

    private void onboard(DeviceModel model) throws Exception {
        run = AppRun.phone();
        dashboard = Onboarded.atDashboard(run, model);
        watch = Onboarded.mm;
    }

    @After
    public void close() {
        if (run != null) {
            run.close();
        }
    }

    @Test
    public void mm01SecondaryTimeZoneIsStoredAndReachesTheWatchAndTheServer() throws Exception {
        chooseSecondaryZone(DeviceModel.MM01, "kolkata", "Asia/Kolkata", "+0530");
        assertEquals("+05:30", PreferencesManager.getInstance(run.app).getTimezone(0).getName());
    }

    @Test
    public void mm02SecondaryTimeZoneIsStoredAndReachesTheWatchAndTheServer() throws Exception {
        chooseSecondaryZone(DeviceModel.MM02, "kathmandu", "Asia/Kathmandu", "+0545");
        assertEquals("+05:45", Mm02Preferences.getInstance(run.app).getTimeZone(0).getName());
    }

    /** Picks the zone found by the query, saves it, and follows it to the watch and the server. */
    private void chooseSecondaryZone(DeviceModel model, String query, String city, String offset) throws Exception {
        onboard(model);
        Activity zones = drawer(run, dashboard, 0, "ActivitySecondaryTimeZone");
        ((SearchView) zones.findViewById(R.id.searchView)).setQuery(query, false);
        RecyclerView list = zones.findViewById(R.id.timezoneRecyclerView);
        Onboarded.await(run, () -> list.getAdapter().getItemCount() == 1);
        Onboarded.tapRow(list, 0);
        zones.findViewById(R.id.save_settings).performClick();
        run.idle(100);

        assertEquals(offset, watch.secondaryTimeZone);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Secondary Time Zone configured successfully", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        run.idle(100);
        assertTrue(zones.isFinishing());
        // Back on the dashboard, the drawer's row tells the zone.
        ListView menu = dashboard.findViewById(R.id.dashboard_list);
        assertEquals(city + " ", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.subTitle)).getText().toString());
        assertEquals(city, Prefs.getDualTimezone(run.app).getTimeZones().get(0).getCity());
        Onboarded.await(run, () -> serverHas(run, "dualTime"));
        assertEquals(city, settingsOnServer(run).getJSONObject("dualTime").getJSONArray("timeZones").getJSONObject(0).getString("city"));

        // The phone moves to another zone: the watch gets its secondary zone again.
        watch.secondaryTimeZone = null;
        run.app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        run.idle(1100);
        assertEquals(offset, watch.secondaryTimeZone);
    }

    @Test
    public void mm01CallAlertReachesTheWatchUntilTheCallIsAnswered() throws Exception {
        onboard(DeviceModel.MM01);
        Onboarded.await(run, () -> ((DashboardBaseActivity) dashboard).isWatchIdle);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE));
        // No favourite is chosen: any caller alerts the watch; answered, the alert ends, no missed call.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+91 91234 56789");
        Onboarded.await(run, () -> watch.callAlert);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        Onboarded.await(run, () -> !watch.callAlert);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        run.idle(1000);
        assertEquals(0, watch.missedCalls);

        // Call alerts switched off in the stored settings (no MM screen has that switch): nothing is sent.
        run.app.getSharedPreferences(run.app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean("call_enable", false).commit();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+91 91234 56789");
        run.idle(1000);
        assertFalse(watch.callAlert);
    }

    @Test
    public void mm01ChronographTutorialShowsItsSevenStepsThenCloses() throws Exception {
        chronographTutorial(DeviceModel.MM01, com.renvaria.mm01.ui.activities.ActivityChronographTutorial.class);
    }

    @Test
    public void mm02ChronographTutorialShowsItsSevenStepsThenCloses() throws Exception {
        chronographTutorial(DeviceModel.MM02, com.renvaria.mm02.ui.activities.ActivityChronographTutorial.class);
    }

    /** Next steps through the model's own tutorial, each page telling its step, and closes it on the last. */
    private void chronographTutorial(DeviceModel model, Class<?> screen) throws Exception {
        onboard(model);
        FragmentActivity tutorial = (FragmentActivity) drawer(run, dashboard, 1, "ActivityChronographTutorial");
        assertEquals(screen, tutorial.getClass());
        for (int step = 1; step <= 7; step++) {
            View page = page(tutorial, R.id.viewpager_chronograph_tutorial, step - 1);
            TextView text = page instanceof TextView ? (TextView) page : page.findViewById(R.id.ui_report_page_text);
            assertTrue(text.getText().toString().startsWith("Chronograph tutorial, step " + step));
            assertFalse(tutorial.isFinishing());
            tutorial.findViewById(R.id.nextBtn).performClick();
        }
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void mm01CalibrateTurnsTheHandsToTwelveAndSetsTheWatchTime() throws Exception {
        // The hands stand at 9:45: two minutes on, four half turns and 78 degrees to twelve, one after the other.
        FragmentActivity calibration = handsTurnedOnTheDials(DeviceModel.MM01, 270, 270);
        timeSetAfterTheLastStep(calibration);
        // The other hands stand at twelve: the offset hand turns a full turn, the activity hand to 300.
        assertEquals(Arrays.asList(4 * 180 + 78, 360, 300), Arrays.asList(watch.handTurns[0], watch.handTurns[2], watch.handTurns[3]));
    }

    @Test
    public void mm02CalibrateTurnsTheHandsToTwelveAndSetsTheWatchTime() throws Exception {
        // The hands stand at 3:20: two minutes on, seventeen half turns and 48 degrees to twelve.
        FragmentActivity calibration = handsTurnedOnTheDials(DeviceModel.MM02, 90, 120);
        page(calibration, PAGER, 3).findViewById(R.id.secondsHandRightDoubleArrow).performClick();
        step(calibration, 3, R.id.doneBtn);
        // The right dial's hand stands at 100: it turns back 100, then 60 more.
        turnHand(page(calibration, PAGER, 4), 100);
        step(calibration, 4, R.id.nextBtn);
        step(calibration, 5, R.id.nextBtn);
        step(calibration, 6, R.id.nextBtn);
        page(calibration, PAGER, 7).findViewById(R.id.dateHandRightArrow).performClick();
        page(calibration, PAGER, 7).findViewById(R.id.goalHandLeftArrow).performClick();
        timeSetAfterTheLastStep(calibration);
        // minute hand (a quarter turn more by the double arrow), right dial, offset and goal hands
        assertEquals(Arrays.asList(17 * 180 + 48 + 90, -100 - 60 + 1, 360, 60 - 1),
                Arrays.asList(watch.handTurns[0], watch.handTurns[1], watch.handTurns[2], watch.handTurns[3]));
    }

    private static final int PAGER = R.id.calibrate_fragment_viewpager;

    /** Opens Calibrate and drags the hour and minute hands on the dials to where they stand; at the next step. */
    private FragmentActivity handsTurnedOnTheDials(DeviceModel model, int hourHand, int minuteHand) throws Exception {
        onboard(model);
        Arrays.fill(watch.handTurns, 0);
        FragmentActivity calibration = (FragmentActivity) drawer(run, dashboard, 2, model + "CalibrationActivity");
        step(calibration, 0, R.id.nextBtn);
        assertTrue(watch.zeroSettingMode);
        turnHand(page(calibration, PAGER, 1), hourHand);
        step(calibration, 1, R.id.nextBtn);
        turnHand(page(calibration, PAGER, 2), minuteHand);
        step(calibration, 2, R.id.nextBtn);
        return calibration;
    }

    /** Taps the button of the page and waits for the next page. */
    private void step(FragmentActivity calibration, int position, int button) {
        page(calibration, PAGER, position).findViewById(button).performClick();
        ViewPager pager = calibration.findViewById(PAGER);
        Onboarded.await(run, () -> pager.getCurrentItem() != position);
    }

    /** The remaining steps with the hands where they stand: the watch leaves zero-setting mode with its time set. */
    private void timeSetAfterTheLastStep(FragmentActivity calibration) {
        watch.time = null;
        Onboarded.calibrate(run, calibration);
        assertFalse(watch.zeroSettingMode);
        assertEquals("ATSTM=", new String(watch.time, 0, 6));
    }
}
