package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceModel;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;

/** Job 30: Help & Feedback from the drawer shows the FAQ page of the paired watch (other sites open outside the app), goes back to its menu and opens the features tour. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackActivityTest {

    @Test
    public void helpShowsTheFaqOfThePairedWatchAndTheFeaturesTour() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);
            ((ListView) dashboard.findViewById(R.id.dashboard_list)).performItemClick(null, 6, 6);
            Activity help = Onboarded.follow(run, dashboard, "HelpFeedbackActivity");
            help.findViewById(R.id.layout_faq).performClick();
            run.idle(100);

            String agent = PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.DEVICE_AGENT, "");
            WebView page = help.findViewById(R.id.web_view);
            assertEquals("http://static.vendor.example/watch-app/faq-v1.html?deviceAgent=" + agent, shadowOf(page).getLastLoadedUrl());
            // a link of the page's own host loads in it, a link to another site opens outside the app
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://static.vendor.example/watch-app/support.html");
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/");
            assertEquals("http://static.vendor.example/watch-app/support.html", shadowOf(page).getLastLoadedUrl());
            assertEquals("http://elsewhere.example/", shadowOf(help).getNextStartedActivity().getDataString());
            assertEquals(View.GONE, help.findViewById(R.id.container).getVisibility());

            help.onBackPressed();
            run.idle(100);
            assertEquals(View.VISIBLE, help.findViewById(R.id.container).getVisibility());
            help.findViewById(R.id.layout_contact).performClick();
            Onboarded.follow(run, help, "WatchFeaturesActivity");
        } finally {
            run.close();
        }
    }
}
