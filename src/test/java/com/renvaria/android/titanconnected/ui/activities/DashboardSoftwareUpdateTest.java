package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DeviceModel;

/**
 * Job 14 from the app's start: on reaching the dashboard the app posts its software/update report with its
 * version (the manifest's versionName, 1.0.70), and the server stand-in answers from the releases published to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardSoftwareUpdateTest {

    /**
     * An enforced release above the app's version: the dashboard shows its message in a dialog that cannot be
     * dismissed, with no Skip, and its OK opens the release's page.
     */
    @Test
    public void enforcedReleaseAboveTheAppOpensItsPage() throws Exception {
        AppRun run = AppRun.phone();
        try {
            run.server.publishRelease("1.0.71", "ENFORCE", "Please update", "https://store.example/app");
            Activity dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);
            Onboarded.await(run, () -> updateDialog() != null);
            AlertDialog dialog = updateDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run.idle(100);
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " https://store.example/app", opened.getAction() + " " + opened.getDataString());
        } finally {
            run.close();
        }
    }

    /** The latest release (1.0.70 is above 1.0.9) is the app's own: the dashboard offers nothing. */
    @Test
    public void noUpdateWhenTheAppIsCurrent() throws Exception {
        AppRun run = AppRun.phone();
        try {
            run.server.publishRelease("1.0.9", "ENFORCE", "Please update", "https://store.example/app");
            run.server.publishRelease("1.0.70", "OPTIONAL", "Please update", "https://store.example/app");
            Onboarded.atDashboard(run, DeviceModel.SS01);
            for (int i = 0; i < 30; i++) { // the user looks at the dashboard for a while
                run.idle(100);
                Thread.sleep(20);
            }
            assertNull(updateDialog());
        } finally {
            run.close();
        }
    }

    /** The update dialog shown last, or null. */
    private static AlertDialog updateDialog() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && "Please update".equals(String.valueOf(shadowOf(latest).getMessage())) ? latest : null;
    }
}
