package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceModel;

/**
 * Job 36: with no watch in reach, the third search in a row offers help; its action opens the troubleshooting
 * screen, which sends the phone's details to the server (POST app/support) and shows the page the server returns.
 */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootActivityTest {

    @Test
    public void thirdFailedSearchOpensTheSupportPageOfTheServer() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity help = helpAfterThreeMissedSearches(run, false);

            WebView page = help.findViewById(R.id.webView);
            // handed over as the page itself, not as a data: address, which its '#' would cut short
            Onboarded.await(run, () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("Support request #1") && html.contains(run.app.getPackageName()));
            // a link of the server's host loads in the page, a link to another site opens outside the app
            assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, run.server.baseUrl() + "app/faq"));
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/"));
            assertEquals("http://elsewhere.example/", shadowOf(help).getNextStartedActivity().getDataString());
        } finally {
            run.close();
        }
    }

    /** A support request that fails, the server out of reach, stops the spinner and says so. */
    @Test
    public void aFailedSupportRequestStopsTheSpinnerAndSaysSo() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity help = helpAfterThreeMissedSearches(run, true);

            Onboarded.await(run, () -> help.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals("Something went wrong",
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        } finally {
            run.close();
        }
    }

    /** An SS01 watch not found three times in a row; the user takes the help that is offered. */
    private static Activity helpAfterThreeMissedSearches(AppRun run, boolean serverGone) throws Exception {
        Activity splash = Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01);
        Activity pairing = Onboarded.follow(run, splash, "WatchPairActivityMicromotor");
        for (int search = 0; search < 3; search++) {
            pairing.findViewById(R.id.watch_pair_primary_button).performClick();
            run.idle(21000);
        }
        if (serverGone) {
            run.server.stop();
        }
        pairing.findViewById(R.id.snackbar_action).performClick();
        return Onboarded.follow(run, pairing, "TroubleshootActivity");
    }

    /** The Meizu search offers the other troubleshooting screen, a static page for the default device agent when none is stored. */
    @Test
    public void thirdMissOfAMeizuWatchOpensTheTroubleshootingPage() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity splash = Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.MEIZU);
            Activity pairing = Onboarded.follow(run, splash, "WatchPairActivityMicromotor");
            FragmentManager screens = ((FragmentActivity) pairing).getSupportFragmentManager();
            for (int search = 0; search < 3; search++) {
                Bundle shown = screens.findFragmentById(R.id.frame_search).getArguments();
                pairing.findViewById(R.id.watch_pair_primary_button).performClick();
                // the watch library's scan runs on a timer of its own, for 30.5 s of real time when it finds nothing
                for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end
                        && screens.findFragmentById(R.id.frame_search).getArguments() == shown; Thread.sleep(100)) {
                    run.idle(100);
                }
            }
            pairing.findViewById(R.id.snackbar_action).performClick();
            Activity help = Onboarded.follow(run, pairing, "TroubleshootActivityUpdated");

            WebView page = help.findViewById(R.id.web_view);
            assertEquals("https://static.example/watch-app/troubleshoot-v1.html?deviceAgent=1;Titan_1785;", shadowOf(page).getLastLoadedUrl());
        } finally {
            run.close();
        }
    }
}
