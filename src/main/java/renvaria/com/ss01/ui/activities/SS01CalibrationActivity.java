/*
 * Runs a watch-hand calibration wizard on a pager whose pages change only through calls in this
 * class, turning each finished step into a CalibrationCommand posted on the default EventBus.
 * Callers of onItemSelected name the finished step by a fragment class's simple name and pass a
 * slider value, and each branch posts one command and moves the pager to the next of pages 0 to 4.
 * Finishing the tutorial step enables zero-setting mode and starts a 90-second inactivity timer;
 * user interaction restarts it, and when it runs out the mode is disabled and the screen closes.
 * The last step disables the mode, requests a time sync and returns RESULT_OK.
 */
package renvaria.com.ss01.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Locale;

import lanvivel.commons.CloveBaseActivity;

import renvaria.com.ss01.ui.compundviews.NonSwipeableViewPager;

import unnamed.AppUtils;
import unnamed.Ss01CalibrateHoursFragment;
import unnamed.Ss01CalibrateMinutesFragment;
import unnamed.Ss01CalibrateOffsetFragment;
import unnamed.Ss01CalibrateTutorial2Fragment;
import unnamed.CalibrationAction;
import unnamed.CalibrationCommand;
import unnamed.Ss01CalibrationPagerAdapter;
import unnamed.ItemCallback;
import unnamed.Ss01MinorCalibrationFragment;
import com.renvaria.android.titanconnected.R;
import unnamed.ScreenName;
import org.greenrobot.eventbus.EventBus;
import android.support.v4.app.FragmentManager;

public class SS01CalibrationActivity extends CloveBaseActivity implements ItemCallback{
  Context context;
  FragmentManager fragmentManager;
  ImageView backArrow;
  NonSwipeableViewPager viewPager;
  /**
   * Default EventBus; posting hands each command to whatever subscribers are registered on it.
   */
  EventBus controller;
  /**
   * Inactivity timer, null until startCountdown first runs; while it is null, onUserInteraction
   * has nothing to restart.
   */
  private CountDownTimer countDownTimer;
  @Override
  public String getScreenName() {

  return ScreenName.calibrate_screen.toString();
}
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ss01_activity_calibration);
    context = this;
    viewPager = (NonSwipeableViewPager) findViewById(R.id.calibrate_fragment_viewpager);
    fragmentManager = getSupportFragmentManager();
    backArrow = (ImageView) findViewById(R.id.back_arrow);
    viewPager.setAdapter(new Ss01CalibrationPagerAdapter(fragmentManager, true, this));
    // Returning true consumes every touch that reaches the pager's own handler, so pages move only
    // through the setCurrentItem calls in this class.
    viewPager.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    backArrow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        onBackPressed();
      }
    });
    controller = EventBus.getDefault();
  }

  @Override
  public void onItemSelected(String value, int progress) {
    if (value.equalsIgnoreCase(Ss01CalibrateTutorial2Fragment.class.getSimpleName())) {
      // tutorial done: enter zero setting mode and start the inactivity timeout
      viewPager.setCurrentItem(1);
      CalibrationCommand enableCalibrationCommand = new CalibrationCommand(CalibrationAction.ENABLE_ZERO_SETTING_MODE);
      controller.post(enableCalibrationCommand);
      startCountdown();
    } else if (value.equalsIgnoreCase(Ss01CalibrateHoursFragment.class.getSimpleName())) {
      CalibrationCommand hourRotationCommand = new CalibrationCommand(CalibrationAction.MOVE_HOURS_HAND_BY_X);
      // Above 180 the turn is sent as a positive 360 - progress with three digits, otherwise as
      // -progress padded to four characters including the sign: 270 gives "+090", 45 gives "-045",
      // 0 gives "0000", and exactly 180 is sent as "+180".
      String driftAngle = progress > 180 ? String.format(Locale.US, "+%03d", 360 - progress) : String.format(Locale.US, "%04d", -progress);
      hourRotationCommand.setHourHandAngle(progress == 180 ? "+180" : driftAngle);

      controller.post(hourRotationCommand);
      viewPager.setCurrentItem(2);
    } else if (value.equalsIgnoreCase(Ss01CalibrateMinutesFragment.class.getSimpleName())) {
      CalibrationCommand hourRotationCommand = new CalibrationCommand(CalibrationAction.MOVE_MINUTES_HAND_BY_X);
      // Same angle encoding as the hours step.
      String driftAngle = progress > 180 ? String.format(Locale.US, "+%03d", 360 - progress) : String.format(Locale.US, "%04d", -progress);
      hourRotationCommand.setMinuteHandAngle(progress == 180 ? "+180" : driftAngle);
      controller.post(hourRotationCommand);
      viewPager.setCurrentItem(3);
    } else if (value.equalsIgnoreCase(Ss01CalibrateOffsetFragment.class.getSimpleName())) {
      CalibrationCommand hourRotationCommand = new CalibrationCommand(CalibrationAction.MOVE_OFFSET_HAND_BY_X);
      // Same angle encoding again; the offset step leads to page 4.
      String driftAngle = progress > 180 ? String.format(Locale.US, "+%03d", 360 - progress) : String.format(Locale.US, "%04d", -progress);
      hourRotationCommand.setOffsetHandAngle(progress == 180 ? "+180" : driftAngle);
      controller.post(hourRotationCommand);
      viewPager.setCurrentItem(4);
    } else if (value.equalsIgnoreCase(Ss01MinorCalibrationFragment.class.getSimpleName())) {
      // The dialog stays up while DISABLE_ZERO_SETTING_MODE goes out after 3 s and TIME_SYNC 1 s
      // later, and only then does the screen finish with RESULT_OK.
      final ProgressDialog progressDialog = AppUtils.showProgressDialog(this, getString(R.string.please_wait_string));
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          CalibrationCommand calibrationCommand = new CalibrationCommand(CalibrationAction.DISABLE_ZERO_SETTING_MODE);
          controller.post(calibrationCommand);
          // Nesting the second post keeps TIME_SYNC after the disable command, 4 s after the tap
          // in all.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              CalibrationCommand calibrationCommand = new CalibrationCommand(CalibrationAction.TIME_SYNC);
              controller.post(calibrationCommand);
              AppUtils.dismissProgressDialog(progressDialog, SS01CalibrationActivity.this);
              makeCloveToast(context, getString(R.string.calibration_success), Toast.LENGTH_SHORT).show();
              setResult(RESULT_OK);
              finish();
            }
          }, 1000);
        }
      }, 3000);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Cancelling keeps a pending timeout from posting DISABLE_ZERO_SETTING_MODE and calling finish
    // after the activity is gone.
    if (countDownTimer != null)
      countDownTimer.cancel();

  }

  @Override
  public void onBackPressed() {
    // Back steps one page towards the start; only page 0 leaves the screen.
    if (viewPager.getCurrentItem() == 0) {
      super.onBackPressed();
    } else {
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

  }

  public void startCountdown() {
    // Cancelling the previous timer first leaves at most one timeout pending.
    if (countDownTimer != null)
      countDownTimer.cancel();
    // Ticks do nothing; only expiry after 90 s matters.
    countDownTimer = new CountDownTimer(90000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {

      }

      @Override
      public void onFinish() {
        // A timeout leaves zero-setting mode and closes without setting RESULT_OK.
        CalibrationCommand calibrationCommand = new CalibrationCommand(CalibrationAction.DISABLE_ZERO_SETTING_MODE);
        EventBus.getDefault().post(calibrationCommand);
        finish();
      }
    };
    countDownTimer.start();
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    // CountDownTimer.start begins again from the full duration, so each touch or key event grants
    // a fresh 90 s.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer.start();
    }
  }
}
