/*
 * Runs TrackMyDeviceSplashActivity under Robolectric with location and SMS permissions granted and
 * GPS enabled, so the splash goes past its permission and location checks. The splash starts each
 * onboarding step for a result. The finish helper takes the next started step, checks its action
 * and request code, and answers RESULT_OK, which makes the splash start the following step. One
 * test walks every step to the main screen. The other hands the splash a cancelled result for
 * request code 22 and checks that it keeps running.
 */
package lanvivel.commons.commonsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import lanvivel.commons.social.server.SignUpType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The track-my-device start: each step it opens, once done, leads to the next one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackMyDeviceSplashActivityTest {

    @Test
    public void finishedStepsLeadFromOnboardingToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the splash does not stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS);
        // With GPS enabled, the splash has no reason to ask for location to be turned on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TrackMyDeviceSplashActivity activity = Robolectric.setupActivity(TrackMyDeviceSplashActivity.class);
        ShadowActivity splash = shadowOf(activity);
        // Moves the clock 3 s so any delayed start of the first step has run before steps are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        finish(splash, "CloveOnboardingWalletIF", 4, null);
        // The verification step answers with a code and a new-user flag. The profile step checked
        // below must carry both on.
        finish(splash, "MobileNoVerificationWalletIF", 1, new Intent()
                .putExtra("phone-verification-code-key", "123456")
                .putExtra("is-existing-user-key", false));
        finish(splash, "CloveSocialSignInWalletIF", 5, null);
        Intent profile = finish(splash, "CloveProfileDetailsWalletIF", 2, null);
        assertEquals("123456", profile.getStringExtra("phone-verification-code-key"));
        // The new-user flag from the verification result becomes a NEW_PROFILE sign-up type on the
        // profile step's Intent.
        assertEquals(SignUpType.NEW_PROFILE, SignUpType.fromIntent(profile));
        // Pairing answers with a device address. It is the last step before the main screen.
        finish(splash, "ClovePairWalletIF", 3, new Intent().putExtra("ble-device-address", "AA:BB:CC:DD:EE:FF"));

        // The main screen is started with a plain start, not for a result, and the splash finishes
        // behind it.
        assertEquals("physicalwalletscreen", splash.getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    /** Coming back from the app's settings screen leaves the start running, with no sign-up failure shown. */
    @Test
    public void returnFromAppSettingsKeepsTheStartGoing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TrackMyDeviceSplashActivity activity = Robolectric.setupActivity(TrackMyDeviceSplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        // Request code 22 with RESULT_CANCELED and no data is how the start sees a return from the
        // app's settings. The splash must neither finish nor show a toast.
        activity.onActivityResult(22, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Checks the step the splash opened and answers it with RESULT_OK. */
    private static Intent finish(ShadowActivity splash, String action, int requestCode, Intent result) {
        // Steps are taken in start order, so each call consumes one. A step with another action or
        // request code fails here.
        ShadowActivity.IntentForResult step = splash.getNextStartedActivityForResult();
        assertEquals(action, step.intent.getAction());
        assertEquals(requestCode, step.requestCode);
        // Delivers RESULT_OK with the given data to the splash's onActivityResult for that step's
        // request code.
        splash.receiveResult(step.intent, Activity.RESULT_OK, result);
        // Returns the step's Intent so the caller can check the extras the splash put on it.
        return step.intent;
    }
}
