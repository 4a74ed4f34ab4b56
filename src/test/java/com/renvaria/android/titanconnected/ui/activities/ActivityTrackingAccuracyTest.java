/*
 * Checks that tapping the dashboard drawer row at position 7, on a phone onboarded with an SS01,
 * behaves differently with and without a network. With no active network it shows the no-internet
 * toast and opens nothing. With the network back it opens the accuracy note screen, whose web view
 * loads the note page for the paired watch. The connectivity shadow is switched off and then
 * restored around the two taps, so the taps must stay in that order.
 */
package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import unnamed.DeviceModel;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;

/** Job 31: the SS01 drawer's tracking accuracy item says so when offline, and online shows the accuracy note of the paired watch. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingAccuracyTest {

    @Test
    public void accuracyNoteNeedsTheNetworkAndNamesThePairedWatch() throws Exception {
        AppRun run = AppRun.phone();
        try {
            // Onboarding runs the whole sign-in and pairing flow and hands back the dashboard that
            // the drawer lives on.
            Activity dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);
            ListView drawer = dashboard.findViewById(R.id.dashboard_list);
            ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The real network info is kept so that the second half can put back exactly the same
            // object after the offline tap.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            // With no active network info, the app's connectivity check sees the phone as offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            drawer.performItemClick(null, 7, 7);
            // The toast uses its own layout, so its text is read from the toast_text view inside
            // it.
            assertEquals(dashboard.getString(R.string.msg_no_internet_available),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
            // A null result means the offline tap started no new screen.
            assertNull(run.follow(dashboard));

            shadowOf(connectivity).setActiveNetworkInfo(online);
            drawer.performItemClick(null, 7, 7);
            Activity note = Onboarded.follow(run, dashboard, "ActivityTrackingAccuracy");
            WebView page = note.findViewById(R.id.web_view);
            // The expected address ends with the device agent stored during pairing; with no
            // stored agent it falls back to "" and the parameter is left empty.
            assertEquals("http://static.vendor.example/app/accuracy-note-v1.html?deviceAgent="
                    + PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.DEVICE_AGENT, ""), shadowOf(page).getLastLoadedUrl());
        } finally {
            // Closing in finally tears the app run down even when an assertion fails, so the next
            // test starts clean.
            run.close();
        }
    }
}
