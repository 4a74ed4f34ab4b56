/*
 * Runs a watch-hand calibration wizard on a view pager that only the code can move from page to
 * page. Each fragment reports through onStepChanged with its class name and a dial angle. That
 * method checks the bound Bluetooth service's connection state, turns the angle into DeviceRequest
 * or ItemList events posted on the EventBus, and advances the pager. Count events and
 * connection-state events come back through the subscriber methods. A 90-second inactivity timer,
 * started at the tutorial step and restarted by user interaction or hand-move completion, disables
 * zero-setting mode and closes the screen when it runs out.
 */
package com.renvaria.mm01.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerService;
import com.renvaria.mm01.ui.compundviews.NonSwipeableViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Locale;

import com.renvaria.android.titanconnected.R;
import unnamed.DeviceRequest;
import unnamed.DeviceCommand;
import unnamed.Count;
import unnamed.ItemList;
import unnamed.ConditionalCalibrationPagerAdapter;
import unnamed.CalibrateHandFragment;
import unnamed.CalibrateHoursFragment;
import unnamed.CalibrateMinutesFragment;
import unnamed.MinutesCalibrationFragment;
import unnamed.OffsetCalibrationFragment;
import unnamed.TutorialTwoFragment;
import unnamed.MinorCalibrationFragment;
import unnamed.FragmentInteractionListener;
import unnamed.DayCalibrationFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.AppUtils;
import unnamed.ConnectionState;
import unnamed.ConnectionStateHolder;
import unnamed.LogUtil;
import android.support.v4.app.FragmentManager;

/**
 * Acts as the FragmentInteractionListener for the pager's fragments, so every wizard step reaches
 * onStepChanged here.
 */
public class MM01CalibrationActivity extends CloveBaseActivity implements FragmentInteractionListener {

    private static final String TAG = MM01CalibrationActivity.class.getSimpleName();
    Context context;
    NonSwipeableViewPager calibrateViewPager;
    FragmentManager fragmentManager;
    BluetoothAdapter bluetoothAdapter;
    MM01BluetoothHandlerService bluetoothService;
    CirclePageIndicator pageIndicator;
    ImageView backArrow;
    public TextView toolbarTitle;
    EventBus eventBus;
    /**
     * Kept from the hours step so the minutes step can combine both angles into one hand-movement
     * sequence.
     */
    private int hourAngle;
    private ProgressDialog progressDialog;
    /**
     * The bound service is used only to read its connection state; while it is null, onStepChanged
     * skips the connection check.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothService = ((MM01BluetoothHandlerService.LocalBinder) service)
                    .getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
        }
    };
    /**
     * Null means no inactivity countdown exists; onUserInteraction only restarts the countdown
     * while this is set.
     */
    private CountDownTimer timeoutTimer;
    AlertDialog calibrationDialog = null;
    /**
     * True until the first start, and set back to true when the countdown finishes, so
     * restartTimeout knows whether a cancel is needed before start.
     */
    boolean firstTimerStart = true;
    /**
     * The final calibration step posts its delayed steps here, so removeCallbacksAndMessages in
     * onDestroy drops them if the screen goes away first.
     */
    private final Handler calibrationHandler = new Handler();


    @Override
    public String getScreenName() {
        return MM01CalibrationActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mm01_calibration);
        context = this;

        calibrateViewPager = (NonSwipeableViewPager) findViewById(R.id.calibrate_fragment_viewpager);

        fragmentManager = getSupportFragmentManager();

        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        backArrow = (ImageView) findViewById(R.id.back_arrow);

        progressDialog = new ProgressDialog(this);

        // BIND_AUTO_CREATE starts the service if it is not running; the matching unbindService is
        // in onDestroy.
        bindService(new Intent(this, MM01BluetoothHandlerService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        calibrateViewPager.setAdapter(new ConditionalCalibrationPagerAdapter(fragmentManager, true, this));
        // Consuming every touch stops the user from paging by swiping; only setCurrentItem calls
        // move the wizard.
        calibrateViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Registration lets the @Subscribe methods receive Count and ConnectionStateHolder events
        // until onDestroy unregisters.
        EventBus.getDefault().register(this);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


        eventBus = EventBus.getDefault();

        pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator_mm01);
        pageIndicator.setViewPager(calibrateViewPager);


        toolbarTitle = findViewById(R.id.toolbarTitle);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(TAG, "onDestroy ====");
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        // Calling onFinish after cancel still posts DISABLE_ZERO_SETTING_MODE, so the watch leaves
        // zero-setting mode whenever a countdown was running at teardown.
        calibrationHandler.removeCallbacksAndMessages(null);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.onFinish();
            timeoutTimer = null;
        }
    }

    /**
     * Dispatches on the reporting fragment's simple class name, case-insensitively; each branch
     * sends the hand moves for that step and then sets the next page index.
     */
    @Override
    public void onStepChanged(String fragmentName, int angle) {

        // A non-connected state stops the step and shows the disconnect dialog, whose OK button
        // sends the wizard back to page 0.
        if (bluetoothService != null && bluetoothService.getConnectionState().getState() != ConnectionState.CONNECTED) {
            showDisconnectedDialog();
            return;
        }


        // Entering page 1 puts the watch in zero-setting mode and starts the inactivity countdown
        // that ends it.
        if (fragmentName.equalsIgnoreCase(TutorialTwoFragment.class.getSimpleName())) {

            calibrateViewPager.setCurrentItem(1);

            DeviceRequest request = new DeviceRequest(DeviceCommand.ENABLE_ZERO_SETTING_MODE);

            eventBus.post(request);

            restartTimeout();
        } else if (fragmentName.equalsIgnoreCase(CalibrateHoursFragment.class.getSimpleName())) {

            // No command is sent yet; the hour angle waits for the minute angle.
            hourAngle = angle;
            calibrateViewPager.setCurrentItem(2);

        } else if (fragmentName.equalsIgnoreCase(CalibrateMinutesFragment.class.getSimpleName())) {

            // Integer division gives whole units, e.g. hourAngle 95 gives hour 3 and angle 200
            // gives minute 33.
            moveHandsToTime(hourAngle / 30, angle / 6);


            progressDialog.setMessage(getResources().getString(R.string.please_wait_string));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The countdown is dropped while the hands move; onHandCalibrationCompleted starts a
            // new one when the Count event reaches zero.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

        } else if (fragmentName.equalsIgnoreCase(MinutesCalibrationFragment.class.getSimpleName())) {

            calibrateViewPager.setCurrentItem(4);

        } else if (fragmentName.equalsIgnoreCase(OffsetCalibrationFragment.class.getSimpleName())) {

            final DeviceRequest request = new DeviceRequest(DeviceCommand.MOVE_OFFSET_HAND_BY_X);
            // Brings the offset hand round to 0/360 in moves of at most 180, e.g. angle 270 sends
            // "+090" at once.
            if (angle > 180) {

                request.setUnit(String.format(Locale.US, "+%03d", 360 - angle));
                eventBus.post(request);
                calibrateViewPager.setCurrentItem(6);
            } else {
                // For angle 90, "+090" goes now and "+180" after 800 ms on the same request
                // object, 270 in total; angle 0 sends "+180" twice.
                request.setUnit(String.format(Locale.US, "+%03d", 360 - angle - 180));
                eventBus.post(request);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        request.setUnit(String.format(Locale.US, "+%03d", 180));
                        eventBus.post(request);
                        calibrateViewPager.setCurrentItem(6);
                    }
                }, 800);

            }
        } else if (fragmentName.equalsIgnoreCase(CalibrateHandFragment.class.getSimpleName())) {
            final DeviceRequest request = new DeviceRequest(DeviceCommand.MOVE_ACTIVITY_HAND_BY_X);
            // Targets the 300 position; for angle 200, 300 - angle is 100, so a single "+100" is
            // sent.
            if (angle < 300) {
                if (300 - angle < 180) {
                    request.setExtra(String.format(Locale.US, "+%03d", 300 - angle));
                    eventBus.post(request);
                    calibrateViewPager.setCurrentItem(5);
                } else {
                    // For angle 60, "+060" is sent now and "+180" after 800 ms, which is the 240
                    // needed to reach 300.
                    request.setExtra(String.format(Locale.US, "+%03d", 300 - angle - 180));
                    eventBus.post(request);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request.setExtra(String.format(Locale.US, "+%03d", 180));
                            eventBus.post(request);
                            calibrateViewPager.setCurrentItem(5);
                        }
                    }, 800);

                }

            } else {
                // With angle 300 or more the difference is zero or negative and has no plus sign,
                // e.g. angle 330 gives "-30" and angle 300 gives "000".
                request.setExtra(String.format(Locale.US, "%03d", 300 - angle));
                eventBus.post(request);
                calibrateViewPager.setCurrentItem(5);
            }
        } else if (fragmentName.equalsIgnoreCase(DayCalibrationFragment.class.getSimpleName())) {
            final DeviceRequest request = new DeviceRequest(DeviceCommand.MOVE_DAY_HAND_BY_X);

            Handler handler = new Handler();
            // Targets the 60 position; for angle 20 the single payload is "040", unsigned.
            if (angle < 60) {
                // move the hand by 60 - angle in a single step

                request.setPayload(String.format(Locale.US, "%03d", 60 - angle));
                eventBus.post(request);
                calibrateViewPager.setCurrentItem(7);
            } else {
                // move the hand past 360 in steps of at most 180, then on by 60, using delayed steps

                if ((360 - angle) < 180) {
                    request.setPayload(String.format(Locale.US, "+%03d", 360 - angle));
                    eventBus.post(request);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request.setPayload(String.format(Locale.US, "+%03d", 60));
                            eventBus.post(request);
                            calibrateViewPager.setCurrentItem(7);
                        }
                    }, 800);
                } else {
                    request.setPayload(String.format(Locale.US, "+%03d", 360 - angle - 180));
                    eventBus.post(request);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request.setPayload(String.format(Locale.US, "+%03d", 180));
                            eventBus.post(request);

                        }
                    }, 800);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request.setPayload(String.format(Locale.US, "+%03d", 60));
                            eventBus.post(request);
                            calibrateViewPager.setCurrentItem(7);

                        }
                    }, 1600);

                }

            }
        } else if (fragmentName.equalsIgnoreCase(MinorCalibrationFragment.class.getSimpleName())) {
            // The final step waits 3 s, sends TIME_SYNC, waits 1 s more, then leaves zero-setting
            // mode and closes the screen; a progress dialog covers the 4 s.
            final Handler handler = calibrationHandler;
            final ProgressDialog dialog = AppUtils.showProgressDialog(MM01CalibrationActivity.this, getString(R.string.please_wait_string));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    final DeviceRequest timeSyncRequest = new DeviceRequest(DeviceCommand.TIME_SYNC);
                    eventBus.post(timeSyncRequest);
                    // Nested inside the first runnable, so its 1000 ms delay counts from the time
                    // sync, not from the step start.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            LogUtil.log(MM01CalibrationActivity.class.getSimpleName(), "MinorCalibration Fininshed");

                            DeviceRequest request = new DeviceRequest(DeviceCommand.DISABLE_ZERO_SETTING_MODE);
                            eventBus.post(request);
                            AppUtils.dismissProgressDialog(dialog, MM01CalibrationActivity.this);
                            CloveBaseActivity.makeCloveToast(context, getString(R.string.calibration_success), Toast.LENGTH_SHORT).show();
                            // Returns the launching intent with RESULT_OK, so the caller can tell
                            // a completed calibration from a back-out or a timeout.
                            MM01CalibrationActivity.this.setResult(Activity.RESULT_OK, getIntent());
                            finish();

                        }
                    }, 1000);
                }
            }, 3000);


        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated disconnect events produce one
     * dialog; nothing is built while the activity is finishing.
     */
    private void showDisconnectedDialog() {
        if (calibrationDialog != null && calibrationDialog.isShowing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogOkCancel = View.inflate(this, R.layout.alert_dialog_micromotor, null);
        builder.setCancelable(false);
        builder.setView(dialogOkCancel);
        if (!isFinishing()) {
            calibrationDialog = builder.create();

            calibrationDialog.setCanceledOnTouchOutside(false);
            if (calibrationDialog.getWindow() != null)
                calibrationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView crossImageView = (ImageView) dialogOkCancel.findViewById(R.id.crossImageView);

            crossImageView.setVisibility(View.GONE);

            Button okButton = (Button) dialogOkCancel.findViewById(R.id.okButton);
            okButton.setText(getString(R.string.ok));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sending the pager to page 0 restarts the wizard from the tutorial, which
                    // re-enables zero-setting mode when the user goes on.
                    if (!isFinishing())
                        calibrateViewPager.setCurrentItem(0);
                    calibrationDialog.dismiss();
                }
            });
            TextView message_TextView = (TextView) dialogOkCancel.findViewById(R.id.messageTextView);

            // The message depends on the adapter: with Bluetooth on it asks the user to reconnect
            // from the watch, and with it off it asks the user to enable Bluetooth.
            if (bluetoothAdapter.isEnabled()) {
                message_TextView.setText(getString(R.string.looks_like_watch_disconnected_press3h));
            } else {
                message_TextView.setText(getString(R.string.looks_like_watch_disconnected_enable_bt));

            }


            if (!calibrationDialog.isShowing()) {
                calibrationDialog.show();
            }
        }
    }

    // Builds the sequence of minute hand moves (each at most 180) for the given hour and minute
    private void moveHandsToTime(int hour, int minute) {

        // Hour is 0–11 and minute 0–59 as read from the dial; the branches below add two minutes
        // and carry into the hour when the minute wraps.
        LogUtil.log(TAG, "Hour Before === " + hour + ", Minute Before === " + minute);

        // 57 becomes 59, 58 becomes 0 with hour + 1, and 59 becomes 1 with hour + 1; an hour of 12
        // wraps to 0.
        if (minute >= 57) {
            minute += 2;
            if (minute >= 60) {
                minute %= 60;
                hour++;
                if (hour >= 12) {
                    hour %= 12;
                }
            }
        } else if (minute <= 3) {


            // For minutes 0–3 the hour is bumped without any minute wrap, and the minute becomes
            // 2–5.
            hour++;
            if (hour >= 12) {
                hour %= 12;
            }

            minute += 2;

        } else {
            minute += 2;
        }

        LogUtil.log(TAG, "Hour After === " + hour + ", Minute After === " + minute);

        DeviceRequest request = new DeviceRequest(DeviceCommand.MOVE_MINUTES_HAND_BY_X);

        // One 180 step per half hour still to travel: hour 0 gives 22 steps, hour 3 gives 16, and
        // hour 11 gives none.
        int halfTurnCount = 24 - ((hour % 12 + 1) * 2);

        String plus180 = String.format(Locale.US, "+%03d", 180);


        ArrayList<String> arrayList = new ArrayList<>();


        for (int i = 0; i < halfTurnCount; i++) {
            arrayList.add(plus180);
        }

        // Minute 0 adds two more half turns; for example hour 11 and minute 58 become 0:00, which
        // gives 22 + 2 = 24 steps of "+180".
        if (minute == 0) {
            arrayList.add(plus180);
            arrayList.add(plus180);
        } else if (minute > 0 && minute <= 30) {

            // For minute 10 this adds "+180" and then "+120", since (30 - 10) * 6 = 120 and each
            // minute is 6 degrees.
            String dyn = String.format(Locale.US, "+%03d", (30 - minute) * 6);
            arrayList.add(plus180);
            arrayList.add(dyn);
        } else {
            // For minute 35, (60 - 35) * 6 = 150, so hour 3 ends with sixteen "+180" entries and
            // then "+150".
            int degrees = (60 - minute) * 6;
            String dyn = String.format(Locale.US, "+%03d", degrees);
            arrayList.add(dyn);
        }

        ItemList handMovementList = new ItemList(arrayList);
        // The whole sequence goes out as one ItemList; its progress comes back as Count events
        // handled in onHandCalibrationCompleted.
        EventBus.getDefault().post(handMovementList);


    }

    @Override
    public void onBackPressed() {

        // The back arrow uses this too, so both step back one page and only leave the activity
        // from page 0.
        if (calibrateViewPager.getCurrentItem() == 0)
            super.onBackPressed();
        else
            calibrateViewPager.setCurrentItem(calibrateViewPager.getCurrentItem() - 1);

    }

    @Subscribe
    public void onHandCalibrationCompleted(Count count) {
        // A count of zero means the minute-hand sequence is done, so the wizard moves to page 3;
        // every Count event still restarts the countdown.
        if (count.getCount() == 0) {
            calibrateViewPager.setCurrentItem(3);
            if (!isFinishing() && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        restartTimeout();

    }

    @Subscribe
    public void OnConnectionStateChanged(ConnectionStateHolder connectionStateHolder) {

        // Only DISCONNECTED is acted on. The countdown is dropped rather than left to finish, so a
        // lost link does not close the screen by timeout.
        if (connectionStateHolder.getState() == ConnectionState.DISCONNECTED) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            showDisconnectedDialog();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void restartTimeout() {

        // A timer is only built when none exists; onUserInteraction and the disconnect handler
        // null the field so that a fresh one is made here.
        if (timeoutTimer == null) {

            // 90 000 ms total with a 1 000 ms tick that only logs the remaining time.
            timeoutTimer = new CountDownTimer(90 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    LogUtil.log("Timer", millisUntilFinished + "");

                }

                // Reset to true so a later restartTimeout starts without cancelling first;
                // finishing also runs through onDestroy's cleanup.
                public void onFinish() {
                    firstTimerStart = true;


                    LogUtil.log(TAG, "onFinish Timer ===");
                    DeviceRequest request = new DeviceRequest(DeviceCommand.DISABLE_ZERO_SETTING_MODE);
                    EventBus eventBus = EventBus.getDefault();
                    eventBus.post(request);
                    finish();
                }
            };


        }

        // Cancel before start restarts the full 90 s instead of stacking a second countdown on a
        // running one.
        if (!firstTimerStart) {
            timeoutTimer.cancel();
            timeoutTimer.start();
        } else {
            firstTimerStart = false;
            timeoutTimer.start();
        }


    }

    // restart the inactivity timeout on any user interaction
    @Override
    public void onUserInteraction() {

        super.onUserInteraction();
        LogUtil.log(TAG, "onUserInteraction ===");
        // Interactions before the tutorial step, or after a disconnect, find the field null and
        // start no countdown.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            restartTimeout();
        }

    }
}
