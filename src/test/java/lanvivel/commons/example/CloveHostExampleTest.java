/*
 * Runs the library's SplashActivity in CloveHostApplication and in a nested subclass that reports
 * the CloveNet application type, using AppRun. Without sign-up, the splash first opens
 * PhoneValidationActivity and stays open under it. With sign-up done, the CloveNet host gets
 * DndActivity, and once that step's result comes back, the splash starts the safety-network setup
 * wizard. Each test closes its AppRun in finally.
 */
package lanvivel.commons.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.renvaria.android.titanconnected.AppRun;

import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.dnd.DndActivity;
import lanvivel.commons.phonevalid.ui.PhoneValidationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Prefs;
import unnamed.R;

/** The library's splash in a Clove host app (a new user is sent to the library's phone validation first) and in a CloveNet one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloveHostApplication.class)
public class CloveHostExampleTest {

    @Test
    public void newUserOfTheHostAppStartsAtPhoneValidation() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity splash = run.open(new Intent().setComponent(new ComponentName(run.app, SplashActivity.class)));
            // Four seconds of looper time lets the splash's delayed routing run before the step it
            // started is followed.
            run.idle(4000);
            Activity next = run.follow(splash);
            assertEquals(PhoneValidationActivity.class, next.getClass());
            // The splash stays open under the phone validation step.
            assertFalse(splash.isFinishing());
        } finally {
            run.close();
        }
    }

    /** A host of the CloveNet type, whose signed-up user goes through the DND step and then the SOS setup. */
    public static class CloveNetHostApplication extends CloveHostApplication {
        @Override
        public ApplicationType getApplicationType() {
            // The application type is the only difference from CloveHostApplication, so any change
            // in routing comes from it.
            return ApplicationType.APPLICATION_TYPE_CLOVENET;
        }
    }

    @Test
    @Config(application = CloveNetHostApplication.class)
    public void signedUpUserOfACloveNetHostGoesFromTheDndStepToTheSosSetup() throws Exception {
        AppRun run = AppRun.phone();
        try {
            // Marks sign-up as done before the splash opens, which routes it past phone
            // validation.
            Prefs.setSignupDone(run.app, true);
            Activity splash = run.open(new Intent().setComponent(new ComponentName(run.app, SplashActivity.class)));
            run.idle(4000);
            Activity dnd = run.follow(splash);
            assertEquals(DndActivity.class, dnd.getClass());
            dnd.findViewById(R.id.skip_dnd).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the confirmation's work run so the DND step has set its result before that
            // result is handed back.
            run.idle(100);
            // Hands the DND step's result back to the splash that started it.
            run.returnResult(dnd);
            assertEquals("FirstTimeSafetyNetworkSetupWizardIntent", shadowOf(splash).getNextStartedActivity().getAction());
            // The wizard has only been started, so its done flag is still false.
            assertFalse(Prefs.isSosWizardDone(run.app));
        } finally {
            run.close();
        }
    }
}
