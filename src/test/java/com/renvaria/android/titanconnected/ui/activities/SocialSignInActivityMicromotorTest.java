/*
 * Builds the social sign-in screen under Robolectric and presses its Facebook button while
 * LoginManager holds a null account. It then checks that the cancelled login stored no name, email
 * or login mode, and that the screen stays open with a cancelled result.
 */
package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.Prefs;

/**
 * Social sign-in from its screen: a cancelled login leaves everything as it was (a Google account
 * signing in is tested from the app's start, in OnboardingJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialSignInActivityMicromotorTest {

    @Test
    public void cancelledLoginLeavesNoSocialFieldsAndKeepsTheScreen() {
        // Set before the click, so the login the button starts has no account to return; this test
        // treats that as a cancel.
        LoginManager.setAccount(null);
        SocialSignInActivityMicromotor screen = Robolectric.buildActivity(SocialSignInActivityMicromotor.class).setup().get();

        screen.findViewById(R.id.ssu_facebookButton).performClick();
        // Runs the tasks the click posted to the main looper, so the screen has handled the
        // login's outcome before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // All three stored fields are expected to read as empty, showing nothing from the
        // cancelled login was saved.
        assertEquals("", Prefs.getUserProfileName(screen));
        assertEquals("", Prefs.getUserEmail(screen));
        assertEquals("", Prefs.getLoginMode(screen));
        // A caller waiting on this screen gets RESULT_CANCELED and the screen is still showing.
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
