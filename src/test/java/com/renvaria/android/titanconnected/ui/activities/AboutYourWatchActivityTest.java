package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanvivel.commons.model.entities.BleDeviceInfo;

import unnamed.DeviceModel;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;

/** Job 29: About your watch from the drawer shows what the paired watch told the app, the app's version, and its warranty page. */
@RunWith(RobolectricTestRunner.class)
public class AboutYourWatchActivityTest {

    @Test
    public void aboutShowsThePairedWatchAndItsWarranty() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);
            // the user waits for the dashboard to sync with the watch and read it (About needs an idle and ready watch)
            run.idle(2000);
            DashboardBaseActivity base = (DashboardBaseActivity) dashboard;
            Onboarded.await(run, () -> base.isWatchIdle && base.isWatchReady);
            ((ListView) dashboard.findViewById(R.id.dashboard_list)).performItemClick(null, 5, 5);
            Activity about = Onboarded.follow(run, dashboard, "AboutYourWatchActivity");

            assertEquals(Onboarded.SS01_ADDRESS, text(about, R.id.watch_mac));
            assertEquals(Onboarded.ss01.modelNumber, text(about, R.id.watch_model));
            assertEquals(Onboarded.ss01.serialNumber, text(about, R.id.watch_serial));
            assertEquals(Onboarded.ss01.firmwareVersion, text(about, R.id.watch_version));
            assertEquals("1.0.70(1)", text(about, R.id.app_version)); // the manifest's versionName(versionCode)
            assertEquals(View.GONE, about.findViewById(R.id.update_badge).getVisibility());
            assertEquals(View.GONE, about.findViewById(R.id.watch_factory_reset).getVisibility());

            about.findViewById(R.id.calibration_text).performClick();
            run.idle(100);
            WebView page = about.findViewById(R.id.web_view);
            assertEquals("http://static.vendor.example/app/warranty-v1.html?deviceAgent="
                    + PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.DEVICE_AGENT, ""), shadowOf(page).getLastLoadedUrl());
            about.onBackPressed();
            run.idle(100);
            assertEquals(Onboarded.ss01.modelNumber, text(about, R.id.watch_model));
        } finally {
            run.close();
        }
    }

    /**
     * Job 29 on a watch older than firmware 2.26: the firmware row asks the watch whether it is charging; off the
     * charger it shows how to charge it. On it, the data backup that leads to the update (job 32) needs the battery
     * level, which the dashboard reads only after a sync it skips for the update: the job stops there.
     */
    @Test
    public void firmwareRowChecksTheChargerBeforeTheUpdate() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity splash = Onboarded.pair(run, Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01), DeviceModel.SS01);
            Onboarded.ss01.firmwareVersion = "v2.25.00";
            Activity dashboard = Onboarded.follow(run, Onboarded.featuresTour(run, Onboarded.bodyDataAndGoals(run, splash)), "DashboardActivity");
            run.idle(500);
            // the dashboard asks for the update at once; its screen cannot be built without the firmware image (DFUActivityTest)
            assertEquals(918, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
            shadowOf(dashboard).getNextStartedActivity();

            ((ListView) dashboard.findViewById(R.id.dashboard_list)).performItemClick(null, 5, 5);
            Activity about = Onboarded.follow(run, dashboard, "AboutYourWatchActivity");
            assertEquals(View.VISIBLE, about.findViewById(R.id.update_badge).getVisibility());
            about.findViewById(R.id.firmware_row).performClick();
            run.idle(500);
            Onboarded.follow(run, about, "ActivityConnectToCharge").findViewById(R.id.ok_button).performClick();

            Onboarded.ss01.charging = true;
            about.findViewById(R.id.firmware_row).performClick();
            run.idle(500);
            // sent to the update at once, the dashboard never read the watch's battery: the backup does not start
            assertEquals(0, BleDeviceInfo.getSaved(run.app).getBatteryLevel());
            assertEquals(about.getString(R.string.charge_watch_toast), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(about).peekNextStartedActivityForResult());
        } finally {
            run.close();
        }
    }

    /** Job 29 on a watch with firmware 3.10, newer than 2.26: no update badge, and the firmware row starts no update. */
    @Test
    public void newerFirmwareNeedsNoUpdate() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity splash = Onboarded.pair(run, Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01), DeviceModel.SS01);
            Onboarded.ss01.firmwareVersion = "v3.10.00";
            Activity dashboard = Onboarded.follow(run, Onboarded.featuresTour(run, Onboarded.bodyDataAndGoals(run, splash)), "DashboardActivity");
            run.idle(2000);
            DashboardBaseActivity base = (DashboardBaseActivity) dashboard;
            Onboarded.await(run, () -> base.isWatchIdle && base.isWatchReady);
            ((ListView) dashboard.findViewById(R.id.dashboard_list)).performItemClick(null, 5, 5);
            Activity about = Onboarded.follow(run, dashboard, "AboutYourWatchActivity");
            assertEquals("v3.10.00", text(about, R.id.watch_version));
            assertEquals(View.GONE, about.findViewById(R.id.update_badge).getVisibility());
            about.findViewById(R.id.firmware_row).performClick();
            run.idle(500);
            assertNull(run.follow(about));
        } finally {
            run.close();
        }
    }

    /**
     * Job 33: the firmware row's MM01 and MM02 branches are empty, so on an MM watch it opens no update; nothing
     * else opens the MM01 or MM02 update screens (their DFUActivity) either.
     */
    @Test
    public void mmFirmwareRowOpensNoUpdate() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity dashboard = Onboarded.atDashboard(run, DeviceModel.MM01);
            run.idle(2000);
            DashboardBaseActivity base = (DashboardBaseActivity) dashboard;
            Onboarded.await(run, () -> base.isWatchIdle && base.isWatchReady);
            ((ListView) dashboard.findViewById(R.id.dashboard_list)).performItemClick(null, 4, 4);
            Activity about = Onboarded.follow(run, dashboard, "AboutYourWatchActivity");
            about.findViewById(R.id.firmware_row).performClick();
            run.idle(500);
            assertNull(run.follow(about));
        } finally {
            run.close();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
