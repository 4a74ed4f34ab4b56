package com.renvaria.android.titanconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.mm01.bluetooth.MmWatchStandIn;

import net.veltalio.lib.ble.MeizuWatchStandIn;

import renvaria.com.ss01.bluetooth.Ss01WatchStandIn;
import unnamed.CountryCode;
import unnamed.CalibrationTestPages;
import unnamed.DeviceModel;

/**
 * Onboarding as a user goes through it, from the app's start on a fresh phone (AppRun): the settings
 * screen, the phone number and the one-time code from the server stand-in's SMS outbox, a Google
 * account, the profile, the watch model and colour, pairing with the watch stand-in and its
 * calibration, body data and goals, the features tour, and the dashboard. Each step takes the
 * splash screen, which opens every onboarding screen for a result, and hands the result back to it.
 */
public final class Onboarded {

    /** The user's number as the app sends it: country code +91 (India, chosen from the list), then 9876543210. */
    public static final String NUMBER = "+919876543210";
    public static final String SS01_ADDRESS = "C4:7C:8D:6A:01:85";
    public static final String MM_ADDRESS = "C4:7C:8D:6A:17:59";
    public static final String MEIZU_ADDRESS = "C0:FF:EE:00:00:42";

    /** The watch of the last onboarding: SS01, MM01 / MM02, or Meizu. */
    public static Ss01WatchStandIn ss01;
    public static MmWatchStandIn mm;
    public static MeizuWatchStandIn meizu;

    private Onboarded() {
    }

    /** From the app's start to the dashboard with a watch of this model paired; the dashboard screen. */
    public static Activity atDashboard(AppRun run, DeviceModel model) throws Exception {
        Activity splash = signedUp(run);
        splash = pickWatch(run, splash, model);
        splash = pair(run, splash, model);
        splash = bodyDataAndGoals(run, splash);
        splash = featuresTour(run, splash);
        return follow(run, splash, "DashboardActivity");
    }

    /** Jobs 1-6: settings, phone and code, Google account, profile; the splash, which opens the watch selector next. */
    public static Activity signedUp(AppRun run) throws Exception {
        Activity splash = settingsDone(run);
        Activity phone = follow(run, splash, "PhoneValidationActivityMicromotor");
        splash = verifyNumber(run, phone, NUMBER);
        splash = signInWithGoogle(run, splash);
        return profile(run, splash);
    }

    /** Job 1: the settings screen the start opens, passed with Next; the splash, which goes on. */
    public static Activity settingsDone(AppRun run) {
        Activity splash = run.launch();
        Activity settings = follow(run, splash, "ConfigureSettingsActivity");
        settings.findViewById(R.id.next_button).performClick();
        return run.returnResult(settings);
    }

    /** Job 3: the number, then the code the server texted; the splash once the screen closed. */
    public static Activity verifyNumber(AppRun run, Activity phone, String number) {
        enterNumber(run, phone, number);
        enterCode(run, phone, run.server.codeSentTo(number));
        await(run, phone::isFinishing);
        return run.returnResult(phone);
    }

    /** Picks India from the country list, types the rest of the number and asks for a code. */
    public static void enterNumber(AppRun run, Activity phone, String number) {
        phone.findViewById(R.id.countryLayout).performClick();
        Activity countries = follow(run, phone, "ChooseCountryCodeActivity");
        ListView list = countries.findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (((CountryCode) list.getItemAtPosition(i)).getIsoCode().equals(number.substring(1, 3))) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        run.returnResult(countries);
        ((TextView) phone.findViewById(R.id.mobileNoEditText)).setText(number.substring(3));
        phone.findViewById(R.id.sendOtpButton).performClick();
        await(run, () -> phone.findViewById(R.id.otp_edit_text) != null);
    }

    /** Types the one-time code and submits it; the reply has arrived when this returns. */
    public static void enterCode(AppRun run, Activity phone, String code) {
        ((TextView) phone.findViewById(R.id.otp_edit_text)).setText(code);
        phone.findViewById(R.id.submit_button).performClick();
        run.idle(500);
    }

    /** Job 5: signs in with the Google account the user picks. */
    public static Activity signInWithGoogle(AppRun run, Activity splash) throws Exception {
        Activity social = follow(run, splash, "SocialSignInActivityMicromotor");
        File photo = new File(social.getCacheDir(), "google_photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        social.findViewById(R.id.ssu_googlePlusButton).performClick();
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1087\",\"email\":\"ann@example.org\","
                + "\"displayName\":\"Ann Lee\",\"photoUrl\":\"" + Uri.fromFile(photo) + "\",\"expirationTime\":0,"
                + "\"obfuscatedIdentifier\":\"1087\",\"grantedScopes\":[]}");
        Intent signIn = shadowOf(social).getNextStartedActivityForResult().intent;
        shadowOf(social).getNextStartedActivity(); // the same start, also kept in the plain list
        shadowOf(social).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        await(run, social::isFinishing);
        return run.returnResult(social);
    }

    /** Job 6: the details (name and e-mail from the account), a birth date, the terms, no photo, sign up. */
    public static Activity profile(AppRun run, Activity splash) {
        Activity profile = follow(run, splash, "ProfileDetailsActivityMicromotor");
        profile.findViewById(R.id.dateofBirth_field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle(100);
        ((android.widget.CheckBox) profile.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        profile.findViewById(R.id.profile_details_next_button).performClick();
        run.idle(100);
        profile.findViewById(R.id.fps_skipLabel).performClick();
        profile.findViewById(R.id.fps_signUpButton).performClick();
        await(run, profile::isFinishing);
        return run.returnResult(profile);
    }

    /** Job 7: the model, then its first colour. */
    public static Activity pickWatch(AppRun run, Activity splash, DeviceModel model) {
        Activity selector = follow(run, splash, "WatchSelectorActivityMicromotor");
        int[] rows = {R.id.rlSS01, R.id.rlMeizu, R.id.rlMM01, R.id.rlMM02};
        int[] colours = {R.id.rlblue_watch_color, R.id.rl_watch_blue, R.id.rl_watch_red, R.id.rl_watch_red};
        selector.findViewById(rows[model.ordinal()]).performClick();
        run.idle(100);
        selector.findViewById(colours[model.ordinal()]).performClick();
        return run.returnResult(selector);
    }

    /** Job 8: the watch in reach; find it, choose it (from the list, or the one found for Meizu), pair, calibrate, next. */
    public static Activity pair(AppRun run, Activity splash, DeviceModel model) {
        inReach(run, model);
        Activity pairing = follow(run, splash, "WatchPairActivityMicromotor");
        pairing.findViewById(R.id.watch_pair_primary_button).performClick();
        if (model == DeviceModel.MEIZU) {
            String pairLabel = run.app.getString(R.string.watch_pair_pair_button);
            // the watch advertises again and again, as a watch does, until the scan (started on another thread) found it
            await(run, () -> {
                meizu.advertise();
                return pairLabel.contentEquals(((TextView) pairing.findViewById(R.id.watch_pair_primary_button)).getText());
            });
            pairing.findViewById(R.id.watch_pair_primary_button).performClick();
        } else {
            await(run, () -> pairing.findViewById(R.id.device_list) != null
                    && ((RecyclerView) pairing.findViewById(R.id.device_list)).getAdapter().getItemCount() > 0);
            tapRow(pairing.findViewById(R.id.device_list), 0);
            pairing.findViewById(R.id.btn_scan_pair).performClick();
        }
        await(run, () -> pairing.findViewById(R.id.tick_mark) != null);
        pairing.findViewById(R.id.watch_pair_primary_button).performClick();
        Activity calibration = follow(run, pairing, (model == DeviceModel.MEIZU ? "" : model) + "CalibrationActivity");
        calibrate(run, (FragmentActivity) calibration);
        run.returnResult(calibration);
        run.idle(600);
        pairing.findViewById(R.id.watch_pair_primary_button).performClick();
        await(run, pairing::isFinishing);
        return run.returnResult(pairing);
    }

    /** The watch of this model, switched on next to the phone and advertising. */
    public static void inReach(AppRun run, DeviceModel model) {
        if (model == DeviceModel.SS01) {
            ss01 = new Ss01WatchStandIn(run.app, SS01_ADDRESS);
            ss01.advertise();
        } else if (model == DeviceModel.MEIZU) {
            meizu = new MeizuWatchStandIn(MEIZU_ADDRESS);
        } else {
            mm = model == DeviceModel.MM01 ? new MmWatchStandIn(run.app, MM_ADDRESS, "MM01", "Octane_1759", "v1.09.00")
                    : new MmWatchStandIn(run.app, MM_ADDRESS, "MM02", "Octane_1760", "v1.11.00");
            mm.advertise();
        }
    }

    /**
     * Job 20 as pairing asks for it: each step's next (or done) with the hands where they stand, to
     * the end; the steps are a pager's pages (SS01, MM01, MM02) or one screen after another (Meizu).
     */
    public static void calibrate(AppRun run, FragmentActivity calibration) {
        ViewPager pager = calibration.findViewById(R.id.calibrate_fragment_viewpager);
        while (!calibration.isFinishing()) {
            int page = pager == null ? 0 : pager.getCurrentItem();
            View view = pager == null ? calibration.getWindow().getDecorView()
                    : CalibrationTestPages.page(calibration, R.id.calibrate_fragment_viewpager, page);
            Object before = calibration.getSupportFragmentManager().getFragments().get(0);
            for (int button : new int[] {R.id.nextBtn, R.id.doneBtn, R.id.done}) {
                if (view.findViewById(button) != null) {
                    view.findViewById(button).performClick();
                    break;
                }
            }
            await(run, () -> calibration.isFinishing() || (pager == null
                    ? calibration.getSupportFragmentManager().getFragments().get(0) != before : pager.getCurrentItem() != page));
        }
    }

    /** Taps a row of a list, laid out as on the phone's screen. */
    public static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(position).performClick();
    }

    /** Job 9: the intro, height, weight, step goal (saved on the server and the watch), sleep goal. */
    public static Activity bodyDataAndGoals(AppRun run, Activity splash) {
        Activity summary = follow(run, splash, "FitnessSummaryActivity");
        summary.findViewById(R.id.next_button).performClick();
        run.idle(100);
        summary.findViewById(R.id.next_button).performClick();
        run.idle(100);
        summary.findViewById(R.id.text_lets_go).performClick();
        await(run, () -> summary.findViewById(R.id.btn_next) != null);
        summary.findViewById(R.id.btn_next).performClick();
        await(run, () -> summary.findViewById(R.id.btn_set) != null || summary.isFinishing());
        if (summary.findViewById(R.id.btn_set) != null) { // MM01 and MM02 have no sleep goal
            summary.findViewById(R.id.btn_set).performClick();
        }
        await(run, summary::isFinishing);
        return run.returnResult(summary);
    }

    /** Job 10: the features tour, page by page to its end. */
    public static Activity featuresTour(AppRun run, Activity splash) {
        Activity tour = follow(run, splash, "WatchFeaturesActivity");
        int next = tour.findViewById(R.id.bottomButton) != null ? R.id.bottomButton : R.id.wff_actionButton; // Meizu's
        for (int page = 0; page < 20 && !tour.isFinishing(); page++) {
            tour.findViewById(next).performClick();
        }
        assertTrue(tour.isFinishing());
        return run.returnResult(tour);
    }

    /** The screen that {@code from} opened, which must be the named one. */
    public static Activity follow(AppRun run, Activity from, String screen) {
        Activity next = run.follow(from);
        assertEquals(screen, next == null ? null : next.getClass().getSimpleName());
        return next;
    }

    /** Runs the main looper, where server replies and watch answers arrive, until the condition holds. */
    public static void await(AppRun run, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 90000; // real time: the server, Room and the watch answer on threads of their own
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run.idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out; last toast: " + lastToast(), done.getAsBoolean());
    }

    /** The text of the last toast shown, also of one with its own view (the app's toasts). */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : String.valueOf(((TextView) toast.getView().findViewById(R.id.toast_text)).getText());
    }
}
