/*
 * Walks the app to the dashboard with an SS01 watch and opens the drawer list's item at position
 * 4. It confirms the unpair, then checks that the watch no longer holds the pairing and that the
 * stored MAC address and both pairing flags are cleared. Both screens must be finishing, and the
 * app must pass through the splash on to watch selection.
 */
package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceModel;
import unnamed.PreferenceStore;
import unnamed.Prefs;

/** Job 28: Unpair from the drawer tells the watch to forget the phone, forgets the watch and starts over at the splash. */
@RunWith(RobolectricTestRunner.class)
public class UnpairActivityTest {

    @Test
    public void unpairFromTheDrawerForgetsTheWatchAndStartsOver() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);
            ((ListView) dashboard.findViewById(R.id.dashboard_list)).performItemClick(null, 4, 4);
            Activity unpair = run.follow(dashboard);
            // The button with the id buttoncancel is the one pressed here to confirm the unpair.
            unpair.findViewById(R.id.buttoncancel).performClick();
            // One second of app time lets the unpair reach the watch and clear the stored state
            // before anything is checked.
            run.idle(1000);

            // Onboarded.ss01 is the watch this run paired with, so a false paired flag shows the
            // watch itself was told to forget the phone.
            assertFalse(Onboarded.ss01.paired);
            assertEquals("", PreferenceStore.getInstance(run.app).getBleMacAddress());
            assertFalse(Prefs.isBtPairingDone(run.app));
            assertFalse(Prefs.isWatchSelected(run.app));
            assertTrue(unpair.isFinishing());
            assertTrue(dashboard.isFinishing());
            // The splash is started from the finishing unpair screen; after the three seconds
            // idled here it must move on to watch selection, since no watch is selected any more.
            Activity splash = Onboarded.follow(run, unpair, "SplashActivityMicromotor");
            run.idle(3000);
            Onboarded.follow(run, splash, "WatchSelectorActivityMicromotor");
        } finally {
            run.close();
        }
    }
}
