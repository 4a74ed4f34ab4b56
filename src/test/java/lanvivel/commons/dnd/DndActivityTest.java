/*
 * Builds DndActivity and skips its do-not-disturb step through the warning dialog. Then it checks
 * that Prefs records the step as shown, that the result is OK and that the activity finishes.
 */
package lanvivel.commons.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppContext;
import unnamed.Prefs;
import unnamed.R;

/**
 * The Clove start's do-not-disturb step: skipping it (and confirming the warning) records the step
 * as shown, so the splash goes on, and returns OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DndActivityTest {

    @Test
    public void skippedStepIsRecordedAndReturnsOk() {
        DndActivity activity = Robolectric.buildActivity(DndActivity.class).setup().get();
        // Initialised from the activity's application context before any click, so code reached
        // from the skip has a context.
        AppContext.init(activity.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.skip_dnd).performClick();
        // The skip click only opens a warning. Nothing is recorded until its positive button is
        // pressed.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Prefs.isDndShown(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
