package renvaria.com.ss01.dfu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppUtils;
import unnamed.DeviceModel;

/**
 * Job 32: a watch on firmware older than 2.26 sends the dashboard to the firmware update (918). The update screen
 * first copies the watch maker's firmware image out of the app's assets; that image is not in this build, so the
 * job stops there, before the DFU service is started.
 */
@RunWith(RobolectricTestRunner.class)
public class DFUActivityTest {

    @Test
    public void oldFirmwareOpensTheUpdateWhichStopsAtTheMissingImage() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity splash = Onboarded.pair(run, Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01), DeviceModel.SS01);
            Onboarded.ss01.firmwareVersion = "v2.25.00";
            Activity dashboard = Onboarded.follow(run, Onboarded.featuresTour(run, Onboarded.bodyDataAndGoals(run, splash)), "DashboardActivity");
            run.idle(500);

            ShadowActivity.IntentForResult update = shadowOf(dashboard).peekNextStartedActivityForResult();
            assertEquals(918, update.requestCode);
            assertEquals(DFUActivity.class.getName(), run.app.getPackageManager().resolveActivity(update.intent, 0).activityInfo.name);
            assertNull(AppUtils.copyAssetToStorage("Titan_1785_v3.0_v2.26.00.zip", run.app));
            NullPointerException stop = assertThrows(NullPointerException.class, () -> run.follow(dashboard));
            assertEquals(DFUActivity.class.getName() + ".onCreate", stop.getStackTrace()[0].getClassName() + "." + stop.getStackTrace()[0].getMethodName());
        } finally {
            run.close();
        }
    }
}
