package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.Prefs;

/**
 * Social sign-in from its screen: a Google account fills the social fields, its picture is kept as
 * _profile_img.jpg and the screen finishes with OK; a cancelled login leaves everything as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialSignInActivityMicromotorTest {

    @Test
    public void googleAccountFillsTheSocialFieldsKeepsItsPictureAndFinishesOk() throws Exception {
        ActivityController<SocialSignInActivityMicromotor> controller =
                Robolectric.buildActivity(SocialSignInActivityMicromotor.class).setup();
        SocialSignInActivityMicromotor screen = controller.get();
        File photo = new File(screen.getCacheDir(), "google_photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String photoUrl = Uri.fromFile(photo).toString();

        screen.findViewById(R.id.ssu_googlePlusButton).performClick();
        // What Google's sign-in screen hands back for the account the user picks.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1087\",\"email\":\"ann@example.org\","
                + "\"displayName\":\"Ann Lee\",\"photoUrl\":\"" + photoUrl + "\",\"expirationTime\":0,"
                + "\"obfuscatedIdentifier\":\"1087\",\"grantedScopes\":[]}");
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        assertEquals("Ann Lee", Prefs.getUserProfileName(screen));
        assertEquals("ann@example.org", Prefs.getUserEmail(screen));
        assertEquals(photoUrl, Prefs.getSocialProfilePicUrl(screen));
        assertEquals("sign_up_mode_g_plus", Prefs.getLoginMode(screen));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        controller.pause().stop().destroy();
        File saved = new File(screen.getFilesDir(), "_profile_img.jpg");
        for (int i = 0; i < 200 && !saved.exists(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.length() > 0);
    }

    @Test
    public void cancelledLoginLeavesNoSocialFieldsAndKeepsTheScreen() {
        LoginManager.setAccount(null);
        SocialSignInActivityMicromotor screen = Robolectric.buildActivity(SocialSignInActivityMicromotor.class).setup().get();

        screen.findViewById(R.id.ssu_facebookButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", Prefs.getUserProfileName(screen));
        assertEquals("", Prefs.getUserEmail(screen));
        assertEquals("", Prefs.getLoginMode(screen));
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
