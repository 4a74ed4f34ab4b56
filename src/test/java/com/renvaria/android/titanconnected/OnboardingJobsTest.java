package com.renvaria.android.titanconnected;

import static com.renvaria.android.titanconnected.Onboarded.NUMBER;
import static com.renvaria.android.titanconnected.Onboarded.await;
import static com.renvaria.android.titanconnected.Onboarded.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.Mm02Preferences;
import unnamed.MeizuPreferences;
import unnamed.DeviceModel;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceStore;
import unnamed.PreferencesManager;
import unnamed.PreferenceUtils;
import unnamed.Prefs;

/**
 * The onboarding jobs (1 to 11), each from the app's start on a fresh phone, as a user goes through
 * them; each test goes through the earlier steps as Onboarded does, then checks what its job leaves
 * behind and which screen the app opens next. Then the branches they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    private AppRun run;

    @Before
    public void phone() throws IOException {
        run = AppRun.phone();
    }

    @After
    public void close() {
        run.close();
    }

    /** Job 1: the settings screen comes first; backing out closes the app, Next is remembered. */
    @Test
    public void backgroundSettingsAreOfferedUntilPassed() {
        Activity splash = run.launch();
        Activity settings = follow(run, splash, "ConfigureSettingsActivity");
        settings.onBackPressed();
        run.returnResult(settings);
        assertTrue(splash.isFinishing());
        assertFalse(Prefs.isAppConfigurationSettingsShown(run.app));

        splash = Onboarded.settingsDone(run);
        assertTrue(Prefs.isAppConfigurationSettingsShown(run.app));
        follow(run, splash, "PhoneValidationActivityMicromotor");
        follow(run, run.launch(), "PhoneValidationActivityMicromotor");
    }

    /** Job 2: with location, SMS and camera not yet allowed, the splash asks for them and goes on once they are. */
    @Test
    public void permissionsAreAskedAndOnceGrantedTheNumberIsAsked() {
        shadowOf(run.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.CAMERA);
        Activity splash = Onboarded.settingsDone(run);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertTrue(run.app.getSharedPreferences("permissionStatus", 0).getBoolean(asked[0], false));

        shadowOf(run.app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        splash.onRequestPermissionsResult(11, asked, granted);
        run.idle(100);
        follow(run, splash, "PhoneValidationActivityMicromotor");
    }

    /** Job 2 with storage refused: location, SMS and camera allowed are enough, and the number is asked. */
    @Test
    public void refusedStorageStillLeadsToTheNumber() {
        shadowOf(run.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Onboarded.settingsDone(run);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.CAMERA);
        int[] results = new int[asked.length];
        results[Arrays.asList(asked).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(11, asked, results);
        run.idle(100);
        assertFalse(splash.isFinishing());
        follow(run, splash, "PhoneValidationActivityMicromotor");
    }

    /** Job 2's branch: refused permissions, with no more asking allowed, close the app with a word why. */
    @Test
    public void refusedPermissionsCloseTheApp() {
        shadowOf(run.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = Onboarded.settingsDone(run);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(11, asked, results);
        assertTrue(splash.isFinishing());
        assertEquals(run.app.getString(R.string.text_permission_is_ma), ShadowToast.getTextOfLatestToast());
    }

    /** Job 2's GPS gate: with GPS off the splash sends the user to the location settings, and goes on once it is on. */
    @Test
    public void gpsOffSendsTheUserToTheLocationSettings() {
        shadowOf((LocationManager) run.app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        Activity splash = Onboarded.settingsDone(run);
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(run.app.getString(R.string.gps_not_enabled), shadowOf(gps).getTitle().toString());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle(100);
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(splash).getNextStartedActivity();

        shadowOf((LocationManager) run.app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        run.idle(100);
        follow(run, splash, "PhoneValidationActivityMicromotor");
    }

    /** Job 3: the number and the code texted to it; the app keeps both and the token made of them, and a new user goes on to sign in. */
    @Test
    public void numberIsVerifiedByTheTextedCode() {
        Activity splash = Onboarded.settingsDone(run);
        splash = Onboarded.verifyNumber(run, follow(run, splash, "PhoneValidationActivityMicromotor"), NUMBER);

        String code = run.server.codeSentTo(NUMBER);
        assertEquals(NUMBER, Prefs.getUserPhoneNo(run.app));
        assertEquals(NUMBER + ":" + code, new String(Base64.decode(Prefs.getAuthToken(run.app), Base64.DEFAULT)));
        assertFalse(Prefs.isUserExistCheck(run.app));
        follow(run, splash, "SocialSignInActivityMicromotor");
    }

    /** Job 3's branch: a wrong code is told as such and cleared; the number's right code then goes through. */
    @Test
    public void wrongCodeIsRefusedAndTheRightOneAccepted() {
        Activity phone = follow(run, Onboarded.settingsDone(run), "PhoneValidationActivityMicromotor");
        Onboarded.enterNumber(run, phone, NUMBER);
        String code = run.server.codeSentTo(NUMBER);
        Onboarded.enterCode(run, phone, code.equals("000000") ? "111111" : "000000");
        // the refusal's dialog, not the progress dialog shown while the code is checked
        await(run, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("", ((TextView) phone.findViewById(R.id.otp_edit_text)).getText().toString());
        assertFalse(phone.isFinishing());

        Onboarded.enterCode(run, phone, code);
        await(run, phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
    }

    /** Job 4: a number the server knows shows its user; continuing signs that user in again and skips sign-up. */
    @Test
    public void existingUserContinues() throws Exception {
        String id = existingUser("asha rao");
        Activity phone = follow(run, Onboarded.settingsDone(run), "PhoneValidationActivityMicromotor");
        Onboarded.enterNumber(run, phone, NUMBER);
        Onboarded.enterCode(run, phone, run.server.codeSentTo(NUMBER));
        await(run, () -> phone.findViewById(R.id.continue_button) != null);
        assertEquals("Asha Rao", ((TextView) phone.findViewById(R.id.name_text_view)).getText().toString());

        phone.findViewById(R.id.continue_button).performClick();
        await(run, phone::isFinishing);
        Activity splash = run.returnResult(phone);
        assertEquals(id, Prefs.getUserId(run.app));
        assertTrue(Prefs.isSignupDone(run.app));
        assertTrue(Prefs.isFitnessSummaryGoalSaved(run.app));
        assertEquals("1", serverUser().get("updateCount").getAsString());
        follow(run, splash, "WatchSelectorActivityMicromotor");
    }

    /** Job 4's other choice: removing the user the server knows, then signing up anew. */
    @Test
    public void existingUserIsRemoved() throws Exception {
        existingUser("asha rao");
        Activity phone = follow(run, Onboarded.settingsDone(run), "PhoneValidationActivityMicromotor");
        Onboarded.enterNumber(run, phone, NUMBER);
        Onboarded.enterCode(run, phone, run.server.codeSentTo(NUMBER));
        await(run, () -> phone.findViewById(R.id.another_sign_in_button) != null);
        phone.findViewById(R.id.another_sign_in_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(run, phone::isFinishing);

        Activity splash = run.returnResult(phone);
        assertEquals("ERROR", server("GET", "userbymobile/" + NUMBER).get("status").getAsString());
        assertFalse(Prefs.isSignupDone(run.app));
        follow(run, splash, "SocialSignInActivityMicromotor");
    }

    /** Job 5: the Google account the user picks fills the profile's name and e-mail, and its picture is kept. */
    @Test
    public void googleAccountSignsIn() throws Exception {
        Activity splash = Onboarded.settingsDone(run);
        splash = Onboarded.verifyNumber(run, follow(run, splash, "PhoneValidationActivityMicromotor"), NUMBER);
        splash = Onboarded.signInWithGoogle(run, splash);

        assertTrue(Prefs.isSocialSignInDone(run.app));
        assertEquals("Ann Lee", Prefs.getUserProfileName(run.app));
        assertEquals("ann@example.org", Prefs.getUserEmail(run.app));
        assertEquals("sign_up_mode_g_plus", Prefs.getLoginMode(run.app));
        File picture = new File(run.app.getFilesDir(), "_profile_img.jpg");
        await(run, () -> picture.length() > 0);
        follow(run, splash, "ProfileDetailsActivityMicromotor");
    }

    /** Job 6's terms link: its page loads the links of its own host, and opens a link to another site outside the app. */
    @Test
    public void termsPageOpensOtherSitesOutsideTheApp() throws Exception {
        Activity splash = Onboarded.settingsDone(run);
        splash = Onboarded.verifyNumber(run, follow(run, splash, "PhoneValidationActivityMicromotor"), NUMBER);
        Activity profile = follow(run, Onboarded.signInWithGoogle(run, splash), "ProfileDetailsActivityMicromotor");
        TextView terms = profile.findViewById(R.id.terms_conditions_text);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Activity page = follow(run, profile, "TermsAndConditionsActivity");

        WebView view = page.findViewById(R.id.terms_webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://static.appvendor.example/app/faq.html");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/");
        assertEquals("http://static.appvendor.example/app/faq.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("http://elsewhere.example/", shadowOf(page).getNextStartedActivity().getDataString());
    }

    /** Job 6: the profile goes to the server as a new user of the verified number. */
    @Test
    public void profileSignsUpTheNewUser() throws Exception {
        Activity splash = Onboarded.signedUp(run);

        JsonObject user = serverUser();
        assertEquals(Prefs.getUserId(run.app), user.get("id").getAsString());
        assertEquals("Ann Lee", user.get("name").getAsString().trim().replaceAll(" +", " "));
        assertEquals("ann@example.org", user.get("emailId").getAsString());
        assertNotNull(user.get("dpUrl"));
        assertTrue(Prefs.isSignupDone(run.app));
        follow(run, splash, "WatchSelectorActivityMicromotor");
    }

    /** Job 7: the model and colour chosen are kept, and pairing comes next. */
    @Test
    public void watchModelAndColourArePicked() throws Exception {
        Activity splash = Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01);

        assertEquals(DeviceModel.SS01, AppPreferences.getInstance(run.app).getSelectedDeviceModel());
        assertEquals("SS01", PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.CONNECTED_DEVICE, ""));
        assertTrue(Prefs.isWatchSelected(run.app));
        follow(run, splash, "WatchPairActivityMicromotor");
    }

    /** Job 8 (SS01): the watch found is paired and calibrated; the app keeps it and the watch has the time. */
    @Test
    public void ss01WatchIsPairedAndCalibrated() throws Exception {
        Activity splash = Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01);
        splash = Onboarded.pair(run, splash, DeviceModel.SS01);

        assertEquals(Onboarded.SS01_ADDRESS, PreferenceStore.getInstance(run.app).getBleMacAddress());
        assertEquals(Onboarded.SS01_ADDRESS, PreferenceUtils.getValue(run.app, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, ""));
        assertTrue(Prefs.isBtPairingDone(run.app));
        assertTrue(AppPreferences.getInstance(run.app).isWatchCalibrated());
        assertFalse(Onboarded.ss01.zeroSettingMode);
        assertNotNull(Onboarded.ss01.clock);
        follow(run, splash, "FitnessSummaryActivity");
    }

    /** Job 8 (MM01): the watch found is paired and calibrated through the MM01 service. */
    @Test
    public void mm01WatchIsPairedAndCalibrated() throws Exception {
        Activity splash = Onboarded.pair(run, Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.MM01), DeviceModel.MM01);

        assertEquals(Onboarded.MM_ADDRESS, PreferencesManager.getInstance(run.app).getBleMacAddress());
        assertTrue(Prefs.isBtPairingDone(run.app));
        assertFalse(Onboarded.mm.zeroSettingMode);
        assertNotNull(Onboarded.mm.time);
        follow(run, splash, "FitnessSummaryActivity");
    }

    /** Job 8 (MM02): the same through the MM02 service and its calibration screen. */
    @Test
    public void mm02WatchIsPairedAndCalibrated() throws Exception {
        Activity splash = Onboarded.pair(run, Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.MM02), DeviceModel.MM02);

        assertEquals(Onboarded.MM_ADDRESS, Mm02Preferences.getInstance(run.app).getBleMacAddress());
        assertTrue(Prefs.isBtPairingDone(run.app));
        assertFalse(Onboarded.mm.zeroSettingMode);
        assertNotNull(Onboarded.mm.time);
        follow(run, splash, "FitnessSummaryActivity");
    }

    /** Job 8's way back: "not my watch" on the pairing screen returns to the choice of watch. */
    @Test
    public void notMyWatchReturnsToTheWatchChoice() throws Exception {
        Activity splash = Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01);
        Activity pairing = follow(run, splash, "WatchPairActivityMicromotor");
        pairing.findViewById(R.id.not_my_watch_button).performClick();
        assertEquals(44, shadowOf(pairing).getResultCode());

        splash = run.returnResult(pairing);
        assertFalse(Prefs.isWatchSelected(run.app));
        follow(run, splash, "WatchSelectorActivityMicromotor");
    }

    /** Job 8 with the app sent to the background while searching: no watch found shows "not found", no crash. */
    @Test
    public void searchEndingInTheBackgroundShowsNotFound() throws Exception {
        Activity pairing = follow(run, Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01), "WatchPairActivityMicromotor");
        pairing.findViewById(R.id.watch_pair_primary_button).performClick();
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(pairing);
        phone.callActivityOnSaveInstanceState(pairing, new Bundle());
        phone.callActivityOnStop(pairing);
        run.idle(21000);
        assertNotNull(pairing.findViewById(R.id.model_not_found));
    }

    /** Job 8 (Meizu): the watch found is bound, calibrated and told to the server; its activation is left alone. */
    @Test
    public void meizuWatchIsPairedWithoutActivation() throws Exception {
        Activity splash = Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.MEIZU);
        try {
            splash = Onboarded.pair(run, splash, DeviceModel.MEIZU);

            assertTrue(Onboarded.meizu.bound);
            assertEquals(Onboarded.MEIZU_ADDRESS, MeizuPreferences.getInstance(run.app).getBleMacAddress());
            assertEquals(Onboarded.MEIZU_ADDRESS, serverUser().get("cloveDeviceBleId").getAsString());
            assertTrue(Prefs.isBtPairingDone(run.app));
            assertFalse(Onboarded.meizu.activated);
            follow(run, splash, "FitnessSummaryActivity");
        } finally {
            Onboarded.meizu.shutdown();
        }
    }

    /** Job 9: height, weight and the two goals go to the server, the step goal to the watch too. */
    @Test
    public void bodyDataAndGoalsAreSaved() throws Exception {
        Activity splash = Onboarded.pickWatch(run, Onboarded.signedUp(run), DeviceModel.SS01);
        splash = Onboarded.bodyDataAndGoals(run, Onboarded.pair(run, splash, DeviceModel.SS01));

        assertTrue(Prefs.isHeightWeightSaved(run.app));
        assertTrue(Prefs.isFitnessSummaryGoalSaved(run.app));
        JsonObject goals = server("GET", "fitness/goal");
        assertEquals(2, goals.getAsJsonArray("data").size());
        assertEquals(Prefs.getStepGoal(run.app), Onboarded.ss01.stepTarget.replaceFirst("^0+", ""));
        follow(run, splash, "WatchFeaturesActivity");
    }

    /** Jobs 10 and 11: the features tour once, then the dashboard; the app starts there from then on. */
    @Test
    public void featuresTourLeadsToTheDashboard() throws Exception {
        Activity dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);

        assertTrue(AppPreferences.getInstance(run.app).isWatchFeaturesFragmentShown());
        assertNotNull(dashboard);
        follow(run, run.launch(), "DashboardActivity");
    }

    /** A user of the server with this number who signed up before, with a picture; the user's id. */
    private String existingUser(String name) throws IOException {
        server("GET", "phoneNoVerification/" + NUMBER);
        String auth = java.util.Base64.getEncoder().encodeToString(
                (NUMBER + ":" + run.server.codeSentTo(NUMBER)).getBytes(StandardCharsets.UTF_8));
        String body = "--b\r\nContent-Disposition: form-data; name=\"registration\"\r\n\r\n{\"name\":\"" + name
                + "\",\"emailId\":\"asha@example.org\"}\r\n--b\r\nContent-Disposition: form-data; name=\"profilePicture\";"
                + " filename=\"a.jpg\"\r\n\r\nJPEG\r\n--b--\r\n";
        return call("POST", "users", auth, "multipart/form-data; boundary=b", body).getAsJsonObject("data").get("id").getAsString();
    }

    /** The user of the verified number as the server keeps it. */
    private JsonObject serverUser() throws IOException {
        return server("GET", "userbymobile/" + NUMBER).getAsJsonObject("data");
    }

    /** A call to the server as the app's user (its token and id). */
    private JsonObject server(String method, String path) throws IOException {
        return call(method, path, Prefs.getAuthToken(run.app), null, null);
    }

    private JsonObject call(String method, String path, String auth, String type, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(run.server.baseUrl() + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("x-clove-auth-token", auth);
        if (Prefs.getUserId(run.app) != null) {
            http.setRequestProperty("x-clove-user-id", Prefs.getUserId(run.app));
        }
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", type);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JsonParser().parse(new InputStreamReader(http.getResponseCode() < 400 ? http.getInputStream()
                : http.getErrorStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
