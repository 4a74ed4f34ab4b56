/*
 * Guides watch hand calibration as a three-step fragment flow in one container: an hours picker, a
 * minutes picker, then a seconds progress screen. Each fragment reports back through
 * onFragmentInteraction, which stores the value for the step shown and advances. From the last
 * step it sends the stored hours and minutes to the watch, marks the watch calibrated and
 * finishes. Back moves the flow one screen backwards and logs each tap. The chosen hours and
 * minutes survive recreation through the saved instance state.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

import net.veltalio.lib.model.TimeInfo;
import net.veltalio.lib.util.CmdSenderProxy;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.MeizuCalibrateHoursFragment;
import unnamed.MeizuCalibrateMinutesFragment;
import unnamed.CalibrateSecondsFragment;
import unnamed.CalibrationListener;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import android.support.v4.app.FragmentManager;

public class CalibrationActivity extends CloveBaseActivity implements CalibrationListener {

    FragmentManager fragmentManager;
    ImageView backButton;
    Context context;
    private int minutes;
    /**
     * Both values stay 0 until the matching picker reports, and they are sent together at the end.
     */
    private int hours=0;

    @Override
    public String getScreenName() {
        return ScreenName.calibrate_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibrate_screen);
        context = this;
        fragmentManager = getSupportFragmentManager();
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A new flow starts at the hours step; a recreated one keeps its restored step and values.
        if (savedInstanceState == null) {
            showHoursPicker();
        } else {
            hours = savedInstanceState.getInt("hours");
            minutes = savedInstanceState.getInt("minutes");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("hours", hours);
        outState.putInt("minutes", minutes);
    }

    private void showProgressScreen() {
        // Each screen is added with its class's simple name as tag, though lookups here go by
        // container id.
        fragmentManager.beginTransaction().replace(R.id.calibration_container, CalibrateSecondsFragment.newInstance(null, null), CalibrateSecondsFragment.class.getSimpleName()).commit();
    }

    private void showHoursPicker() {
        fragmentManager.beginTransaction().replace(R.id.calibration_container, MeizuCalibrateHoursFragment.newInstance(null, null), MeizuCalibrateHoursFragment.class.getSimpleName()).commit();
    }

    private void showMinutesPicker() {
        fragmentManager.beginTransaction().replace(R.id.calibration_container, MeizuCalibrateMinutesFragment.newInstance(null, null), MeizuCalibrateMinutesFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onFragmentInteraction(int minutesHand) {
        // One parameter carries the hours from the hours picker and the minutes from the minutes
        // picker; the fragment currently in the container decides which value it is.
        if (fragmentManager.findFragmentById(R.id.calibration_container) instanceof MeizuCalibrateMinutesFragment) {
            showProgressScreen();
            minutes = minutesHand;
        } else if (fragmentManager.findFragmentById(R.id.calibration_container) instanceof MeizuCalibrateHoursFragment) {
            showMinutesPicker();
            hours = minutesHand;
        } else {
            // Reached from any other fragment, the seconds screen in this flow; e.g. hours 3 and
            // minutes 45 send TimeInfo(3, 45).
            CmdSenderProxy.startTiming(new TimeInfo(hours, minutes));
            // The calibrated flag and RESULT_OK let the caller see that the flow completed.
            AppPreferences.getInstance(context).setWatchCalibrated(true);
            setResult(RESULT_OK);
            makeCloveToast(this, getResources().getString(R.string.watch_successfully_calibrated), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Timing ends whenever the activity stops, both when it finishes and when it goes to the
        // background.
        CmdSenderProxy.endTiming();
    }




    @Override
    public void onBackPressed() {

        // Back from the progress screen returns to the minutes picker, and from the minutes picker
        // to the hours picker; the activity is only left from the hours picker, since no
        // transaction here uses the back stack.
        if (fragmentManager.findFragmentById(R.id.calibration_container) instanceof CalibrateSecondsFragment) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(getScreenName())
                    .setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_minutes_calibrate_screen.toString()));
            showMinutesPicker();
        } else if (fragmentManager.findFragmentById(R.id.calibration_container) instanceof MeizuCalibrateMinutesFragment) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(getScreenName())
                    .setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_hours_calibrate_screen.toString()));
            showHoursPicker();

        } else {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(getScreenName())
                    .setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_watch_successfully_calibrated_screen.toString()));

            super.onBackPressed();
        }
    }

}
