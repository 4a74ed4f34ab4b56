package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvaria.android.titanconnected.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AppServer;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.AppContext;
import unnamed.Prefs;

/**
 * The profile screen (job 6) against the server stand-in: details, then the photo step, whose
 * upload reply reaches the screen's sign-up callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileDetailsActivityMicromotorTest {

    private static final String NUMBER = "9876543210";

    private Application context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        server = AppServer.start();
        context.getSharedPreferences(ApiClient.BASE_URL_KEY, Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, server.baseUrl()).commit();
        ApiClient.reset();
    }

    @After
    public void tearDown() {
        ApiClient.reset();
        server.stop();
    }

    /** A returning user skips the photo and signs up: the form and a placeholder photo go up, OK closes the screen. */
    @Test
    public void signUpFromThePhotoStepUploadsTheProfileAndClosesTheScreen() throws Exception {
        // verifyNumber runs first because it saves the auth token and returns the code the screen
        // is later given; register then creates the user on the server.
        String code = verifyNumber();
        UserDataModel user = register();
        // Storing the registered user lets the final checks compare ids: an equal id after sign-up
        // shows the screen updated this user rather than creating another.
        Prefs.saveUserData(context, user);

        Intent intent = new Intent(context, ProfileDetailsActivityMicromotor.class)
                .putExtra("phone-verification-code-key", code)
                .putExtra("is-existing-user-key", true);
        ProfileDetailsActivityMicromotor activity =
                Robolectric.buildActivity(ProfileDetailsActivityMicromotor.class, intent).setup().get();
        // Runs work the activity posted while it was being created, before the form is touched.
        shadowOf(Looper.getMainLooper()).idle();

        ((TextView) activity.findViewById(R.id.email_field)).setText("asha@example.com");
        ((TextView) activity.findViewById(R.id.dateofBirth_field)).setText("21-05-1990");
        ((CheckBox) activity.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        activity.findViewById(R.id.profile_details_next_button).performClick();
        // The idle lets the photo step appear before its skip and sign-up views are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fps_skipLabel).performClick();
        activity.findViewById(R.id.fps_signUpButton).performClick();

        // Finishing is the screen's reaction to the sign-up reply, which arrives only through the
        // looper, so this waits up to 15 seconds.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserDataModel saved = Prefs.getUserData(context);
        assertEquals(user.getId(), saved.getId());
        assertEquals("asha@example.com", saved.getEmailId());
        assertNotNull("the placeholder photo reached the server", saved.getDpUrl());
    }

    /** The one-time code the stand-in texts to the number, stored as the app's auth token. */
    private String verifyNumber() throws Exception {
        // A one-element array is used because the listener lambda cannot assign a captured local;
        // any error reply fails the test at once.
        boolean[] sent = {false};
        ApiClient.getInstance().addRequest(new ApiRequest(0, ApiClient.getInstance().buildUrl("phoneNoVerification/" + NUMBER),
                null, response -> sent[0] = true, error -> fail(error.toString())));
        await(() -> sent[0]);
        String code = server.codeSentTo(NUMBER);
        // The token is Base64 of "number:code", for example "9876543210:" followed by the code;
        // NO_WRAP keeps a line break out of the encoded text.
        Prefs.saveAuthToken(context, Base64.encodeToString((NUMBER + ":" + code).getBytes("UTF-8"), Base64.NO_WRAP));
        return code;
    }

    /** A user with this number on the server, as an earlier sign-up left it. */
    private UserDataModel register() {
        SignUpPayLoad payload = new SignUpPayLoad();
        payload.setName("Asha Rao");
        payload.setMobileNumber(NUMBER);
        // Holds the sign-up reply for the same reason as the flag in verifyNumber; onSignUpFailure
        // fails the test instead.
        SignUpResponse[] reply = new SignUpResponse[1];
        new SignUpService(context, SignUpType.NEW_PROFILE, new Gson().toJson(payload), null, null,
                new SignUpValidationCallBacks() {
                    @Override
                    public void showProgress(boolean show) {
                    }

                    @Override
                    public void onSignUpSuccess(SignUpType signUpType, SignUpResponse response) {
                        reply[0] = response;
                    }

                    @Override
                    public void onSignUpFailure(SignUpType signUpType, String message) {
                        fail(message);
                    }
                }).uploadProfile();
        await(() -> reply[0] != null);
        return reply[0].getData();
    }

    /** Runs the main looper, where replies and delayed steps arrive, until the condition holds. */
    private static void await(BooleanSupplier done) {
        // The deadline is wall-clock time, so a condition that never holds ends the loop after
        // about 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 100 ms, so delayed steps run, then sleeps 10 ms
            // so work off the main thread can post its results.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so a timeout fails here instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }
}
