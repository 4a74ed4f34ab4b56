/*
 * Runs a paged watch-hand calibration wizard. Fragments in a touch-locked pager report each user
 * choice through onActionRequested, which identifies the caller by its simple class name. It turns
 * the chosen angle into CommandPacket or StringListHolder events on the default EventBus and
 * advances the pager by index. The bound MM02BluetoothHandlerService is only queried for its
 * connection state, while EventBus subscriptions react to hand-calibration results and
 * disconnections. A CountDownTimer, started when zero-setting mode is enabled and restarted on
 * interaction or calibration results, disables zero-setting mode and closes the screen when it
 * runs out; the last step syncs the time and returns RESULT_OK.
 */
package com.renvaria.mm02.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.mm02.bluetooth.MM02BluetoothHandlerService;
import com.renvaria.mm02.ui.compundviews.NonSwipeableViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Locale;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.CalibrateGoalFragment;
import unnamed.Mm02CalibrateHoursFragment;
import unnamed.Mm02CalibrateMinutesFragment;
import unnamed.CalibrateMinutesMinorFragment;
import unnamed.CalibrateOffsetFragment;
import unnamed.CalibrateRightDialFragment;
import unnamed.CalibrateTutorial2Fragment;
import unnamed.CommandPacket;
import unnamed.ConditionalPagerAdapter;
import unnamed.ConnectionState;
import unnamed.ConnectionStateHolder;
import org.greenrobot.eventbus.EventBus;
import unnamed.FragmentInteractionListener2;
import unnamed.IntHolder;
import unnamed.LogUtil;
import unnamed.Mm02MinorCalibrationFragment;
import unnamed.StringListHolder;
import org.greenrobot.eventbus.Subscribe;
import unnamed.WatchCommand;
import android.support.v4.app.FragmentManager;

/**
 * Implements FragmentInteractionListener2 so the pager's fragments can report their action button
 * presses to onActionRequested.
 */
public class MM02CalibrationActivity extends CloveBaseActivity implements FragmentInteractionListener2 {
    @Override
    public String getScreenName() {
        return null;
    }

    private static final String TAG = "MM02CalibrationActivity";
    public TextView toolbarTitleView;
    NonSwipeableViewPager viewPager;
    FragmentManager fragmentManager;
    CirclePageIndicator pageIndicator;
    ImageView backArrow;
    EventBus eventBus;
    ProgressDialog progressDialog;
    /**
     * Angle chosen on the hours page, kept until the minutes page reports; dividing by 30 gives
     * the hour, so 95 gives hour 3.
     */
    private int handPosition;
    Context context;
    MM02BluetoothHandlerService bluetoothService;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Minutes added to the selected minute before the hands are moved
     */
    int minuteOffset = 2;
    /**
     * Keeps bluetoothService set only while bound; until onServiceConnected runs it is null, and
     * onActionRequested then skips its connection check.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            bluetoothService = ((MM02BluetoothHandlerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;

        }
    };
    /**
     * Calibration times out after 90 seconds without user interaction; the screen is then closed
     */
    private CountDownTimer timer;
    /**
     * Tells startTimer whether a countdown may be running: it is set false on every start and true
     * in onFinish, and it decides whether startTimer cancels before starting.
     */
    boolean timerFinished = true;
    AlertDialog alertDialog = null;
    /**
     * Only this handler's pending callbacks are removed in onDestroy, which stops the final
     * time-sync and finish sequence if the screen closes first; the other delayed steps post on
     * newly created handlers.
     */
    private final Handler calibrationHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mm02_calibration);
        context = this;
        progressDialog = new ProgressDialog(this);
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Intent serviceIntent = new Intent(this, MM02BluetoothHandlerService.class);
        // Binding completes asynchronously, so bluetoothService is still null for some time after
        // onCreate returns.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.calibrate_fragment_viewpager);
        fragmentManager = getSupportFragmentManager();
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator_mm02);
        ConditionalPagerAdapter pagerAdapter = new ConditionalPagerAdapter(fragmentManager, true, this);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);


        // Consumes every touch that reaches the pager itself, so pages change only through
        // setCurrentItem calls made by this class.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Registration is needed for the IntHolder and ConnectionStateHolder subscribers below to
        // receive posts; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        eventBus = EventBus.getDefault();
        toolbarTitleView = (TextView) findViewById(R.id.toolbarTitle);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(TAG, "onDestroy ====");
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        // Drops the pending delayed steps of the minor-calibration branch so they cannot run
        // against a destroyed activity.
        calibrationHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            // onFinish is called by hand because cancel does not run it; this posts
            // DISABLE_ZERO_SETTING_MODE and calls finish whenever the screen is destroyed while a
            // timer object exists.
            timer.onFinish();
            timer = null;
        }
    }

    /**
     * This method will get called when user clicks on action button of fragment, to command the MM02 to perform specific device functionality
     *
     * @param fragmentName The name of the Calling fragment
     * @param value        The value set by user on the Calling fragment
     */
    @Override
    public void onActionRequested(String fragmentName, int value) {
        // The connection check only happens once the service is bound; with a null service the
        // requested action goes ahead.
        if (bluetoothService != null) {
            if (bluetoothService.getConnectionState().getState() != ConnectionState.CONNECTED) {
                showDisconnectedDialog();
                return;
            }
        }
        // Dispatch compares the caller's simple class name case-insensitively; a name matching no
        // branch does nothing. Each branch jumps to a fixed pager index.
        if (fragmentName.equalsIgnoreCase(CalibrateTutorial2Fragment.class.getSimpleName())) {
            viewPager.setCurrentItem(1);
            // Entering zero-setting mode is what first starts the inactivity timeout.
            CommandPacket commandPacket = new CommandPacket(WatchCommand.ENABLE_ZERO_SETTING_MODE);
            eventBus.post(commandPacket);

            startTimer();
        } else if (fragmentName.equalsIgnoreCase(Mm02CalibrateHoursFragment.class.getSimpleName())) {
            handPosition = value; // Position to be set
            viewPager.setCurrentItem(2);


        } else if (fragmentName.equalsIgnoreCase(Mm02CalibrateMinutesFragment.class.getSimpleName())) {
            // Both values are angles, 30 degrees per hour and 6 per minute, so handPosition 95 and
            // value 100 give 3 hours and 16 minutes after integer division.
            int hour = handPosition / 30;
            int minutes = value / 6;
            moveHandsToTime(hour, minutes);
            progressDialog.setMessage(getResources().getString(R.string.please_wait_string));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The timer is dropped while the hands move, so onUserInteraction cannot restart it;
            // the IntHolder reply handled in onHandCalibrationCompleted starts a new one and moves
            // on to page 3.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (fragmentName.equalsIgnoreCase(CalibrateMinutesMinorFragment.class.getSimpleName())) {
            viewPager.setCurrentItem(4);
        } else if (fragmentName.equalsIgnoreCase(CalibrateOffsetFragment.class.getSimpleName())) {

            // The total clockwise move is always 360 - value, split so no single command exceeds
            // 180: value 250 sends +110 at once, value 100 sends +080 and then +180.
            if (value > 180) {
                CommandPacket commandPacket = new CommandPacket(WatchCommand.MOVE_OFFSET_HAND_BY_X);
                commandPacket.setUnit(String.format(Locale.US, "+%03d", 360 - value));
                eventBus.post(commandPacket);
                viewPager.setCurrentItem(6);
            } else {
                final CommandPacket commandPacket = new CommandPacket(WatchCommand.MOVE_OFFSET_HAND_BY_X);
                commandPacket.setUnit(String.format(Locale.US, "+%03d", 360 - value - 180));
                eventBus.post(commandPacket);

                // The same packet object is changed and posted again after 800 ms, which gives the
                // first move time to run before the second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commandPacket.setUnit(String.format(Locale.US, "+%03d", 180));
                        eventBus.post(commandPacket);
                        viewPager.setCurrentItem(6);
                    }
                }, 800);
            }


        } else if (fragmentName.equalsIgnoreCase(CalibrateRightDialFragment.class.getSimpleName())) {

            final CommandPacket commandPacket = new CommandPacket(WatchCommand.MOVE_RIGHT_DIAL_HAND_BY_X);

            Handler handler = new Handler();
            // The total counter-clockwise move is value + 60, sent in steps of at most 180 spaced
            // 800 ms apart: value 100 sends -100 then -060, and value 250 sends -070, -180 and
            // -060 at 0, 800 and 1600 ms.
            if (value < 180) {
                commandPacket.setPrefix(String.format(Locale.US, "-%03d", value));
                eventBus.post(commandPacket);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commandPacket.setPrefix(String.format(Locale.US, "-%03d", 60));
                        eventBus.post(commandPacket);
                        viewPager.setCurrentItem(5);

                    }
                }, 800);

            } else { //Move hand to 180 degree on counter clockwise and the next to 60 degree at counter clockwise

                commandPacket.setPrefix(String.format(Locale.US, "-%03d", value - 180));
                eventBus.post(commandPacket);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commandPacket.setPrefix(String.format(Locale.US, "-%03d", 180));
                        eventBus.post(commandPacket);

                    }
                }, 800);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commandPacket.setPrefix(String.format(Locale.US, "-%03d", 60));
                        eventBus.post(commandPacket);
                        viewPager.setCurrentItem(5);
                    }
                }, 1600);
            }

        } else if (fragmentName.equalsIgnoreCase(CalibrateGoalFragment.class.getSimpleName())) {

            Handler handler = new Handler();

            final CommandPacket commandPacket = new CommandPacket(WatchCommand.MOVE_GOAL_HAND_BY_X);


            // The total clockwise move is 420 - value, ending at the 60-degree mark: value 20
            // sends +040, value 300 sends +060 twice, and value 100 sends +080, +180 and +060 at
            // 0, 800 and 1600 ms.
            if (value < 60) {
                commandPacket.setFormat(String.format(Locale.US, "+%03d", 60 - value));
                eventBus.post(commandPacket);


                viewPager.setCurrentItem(7);
            } else {
                int secondCommand = 360 - value;

                if (secondCommand < 180) {
                    commandPacket.setFormat(String.format(Locale.US, "+%03d", secondCommand));
                    eventBus.post(commandPacket);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commandPacket.setFormat(String.format(Locale.US, "+%03d", 60));
                            eventBus.post(commandPacket);
                            viewPager.setCurrentItem(7);
                        }
                    }, 800);
                } else {
                    commandPacket.setFormat(String.format(Locale.US, "+%03d", secondCommand - 180));
                    eventBus.post(commandPacket);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commandPacket.setFormat(String.format(Locale.US, "+%03d", 180));
                            eventBus.post(commandPacket);
                        }
                    }, 800);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commandPacket.setFormat(String.format(Locale.US, "+%03d", 60));
                            eventBus.post(commandPacket);
                            viewPager.setCurrentItem(7);
                        }
                    }, 1600);
                }


            }

        } else if (fragmentName.equalsIgnoreCase(Mm02MinorCalibrationFragment.class.getSimpleName())) {
            //Minor Offset Adjustment is finished. Now request MM02 for getting out of zero setting mode
            final Handler handler = calibrationHandler;
            // This local dialog hides the progressDialog field, so only the delayed callback below
            // dismisses it.
            final ProgressDialog progressDialog = AppUtils.showProgressDialog(this, getString(R.string.please_wait_string));

            // Waits 3 s before TIME_SYNC and a further 1 s before leaving zero-setting mode; both
            // steps run on calibrationHandler, so onDestroy can cancel them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    CommandPacket commandPacket = new CommandPacket(WatchCommand.TIME_SYNC);
                    eventBus.post(commandPacket);


                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.log(MM02CalibrationActivity.class.getSimpleName(), "MinorCalibration Fininshed");
                            CommandPacket commandPacket = new CommandPacket(WatchCommand.DISABLE_ZERO_SETTING_MODE);
                            eventBus.post(commandPacket);

                            AppUtils.dismissProgressDialog(progressDialog, MM02CalibrationActivity.this);
                            CloveBaseActivity.makeCloveToast(context, getString(R.string.calibration_success), Toast.LENGTH_SHORT).show();
                            // Only this path sets RESULT_OK; a timeout or a back press from the
                            // first page closes the screen without it.
                            MM02CalibrationActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, 1000L);

                }
            }, 3000L);

        }
    }

    /**
     * To move the hands of the MM02 watch to the desired time
     *
     * @param hour   Required time hours
     * @param minute Required time minutes
     */
    private void moveHandsToTime(int hour, int minute) {
        Log.d(TAG, "Hour Before === " + hour + ", Minute Before === " + minute);

        //Add the minute offset; selections close to the full hour also advance the hour
        if (minute >= 57) {
            // Adding the two-minute offset to 58 gives 60, which wraps to 0 and advances the hour,
            // so 3:58 becomes 4:00; 57 becomes 59 and keeps the hour.
            minute = minute + minuteOffset;
            if (minute >= 60) {
                minute = minute % 60;
                hour++;
                if (hour >= 12) {
                    hour = hour % 12;
                }
            }
        } else if (minute <= 3) {
            // Minutes 0 to 3 advance the hour as well as the minute, so 3:02 becomes 4:04, and
            // hour 11 wraps to 0.
            hour++;
            if (hour >= 12) {
                hour = hour % 12;
            }
            minute = minute + minuteOffset;
        } else {
            minute = minute + minuteOffset;
        }

        Log.d(TAG, "Hour After === " + hour + ", Minute After === " + minute);

        CommandPacket commandPacket = new CommandPacket(WatchCommand.MOVE_MINUTES_HAND_BY_X);


        // Counts 180-degree minute-hand steps, two per hour from the next hour up to twelve: hour
        // 4 gives (12 - 5) * 2 = 14 steps, hour 11 gives none and hour 0 gives 22.
        int hourRevolutions = (12 - ((hour % 12) + 1)) * 2;
        int degree = 180;
        String set = String.format(Locale.US, "+%03d", degree);

        // Each entry is one move command of at most 180 degrees; the whole list is posted at once
        // as a StringListHolder.
        ArrayList<String> tuples = new ArrayList<>();
        for (int i = 0; i < hourRevolutions; i++) {
            tuples.add(set);

        }

        if (minute == 0) { //2 half revolutions are required for 0 minutes
            tuples.add(set);
            tuples.add(set);

        } else if (minute > 0 && minute <= 30) {
            // Minutes 1 to 30 need more than a half turn, so one 180 step is added to the rest:
            // minute 18 gives +180 and +072, together (60 - 18) * 6 = 252 degrees.
            int minuteDegree = (30 - minute) * 6;
            String minuteset = String.format(Locale.US, "+%03d", minuteDegree);
            tuples.add(set);
            tuples.add(minuteset);
        } else {

            // Past the half hour a single step fits, for example minute 45 gives +090.
            int minuteDegree = (60 - minute) * 6;
            String minuteset = String.format(Locale.US, "+%03d", minuteDegree);
            tuples.add(minuteset);
        }

        StringListHolder stringListHolder = new StringListHolder(tuples);
        EventBus.getDefault().post(stringListHolder);
    }


    @Override
    public void onBackPressed() {
        // Back moves to the previous page and only closes the screen from the first page.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }


    /**
     * When hand calibration reports 0, moves to the next page and hides the progress dialog;
     * the timeout timer is restarted in any case
     *
     * @param packetListener
     */
    @Subscribe
    public void onHandCalibrationCompleted(IntHolder packetListener) {
        // Only a value of 0 advances the pager and hides the dialog; any IntHolder still starts or
        // restarts the timeout.
        if (packetListener.getValue() == 0) {
            viewPager.setCurrentItem(3);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        startTimer();

    }

    /**
     * If MM02 gets disconnected from application during calibration process
     * this method stops the timer and shows the disconnected dialog
     *
     * @param connectionStateListener
     */
    @Subscribe
    public void OnConnectionStateChanged(ConnectionStateHolder connectionStateListener) {
        // The timer is cancelled and dropped so the screen does not close on its own while the
        // disconnected dialog is shown.
        if (connectionStateListener.getState() == ConnectionState.DISCONNECTED) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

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

    /**
     * Creates the timer once and reuses it; any call restarts the full 90,000 ms (1 * 60 * 1500)
     * countdown with one tick per second, cancelling a running one first.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new CountDownTimer(1 * 60 * 1500, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtil.log("Timer", "" + millisUntilFinished);

                }

                @Override
                public void onFinish() {
                    // Resetting the flag lets the next startTimer call start without cancelling.
                    timerFinished = true;
                    LogUtil.log(TAG, "onFinish Timer ===");
                    CommandPacket commandPacket = new CommandPacket(WatchCommand.DISABLE_ZERO_SETTING_MODE);
                    EventBus.getDefault().post(commandPacket);
                    finish();

                }
            };
        }
        if (!timerFinished) {
            timer.cancel();
            timer.start();
        } else {
            timerFinished = false;
            timer.start();
        }


    }

    private void showDisconnectedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.alert_dialog_micromotor, null);
        alert.setCancelable(false);
        alert.setView(view);
        // Builds a dialog only while the activity is not finishing and none is already showing, so
        // repeated disconnect events do not stack dialogs.
        if (!isFinishing() && (alertDialog == null || !alertDialog.isShowing())) {
            alertDialog = alert.create();
            alertDialog.setCanceledOnTouchOutside(false);

            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            final ImageView cancelImageView = (ImageView) view.findViewById(R.id.crossImageView);
            cancelImageView.setVisibility(View.GONE);
            final Button okButton = (Button) view.findViewById(R.id.okButton);
            okButton.setText(getString(R.string.ok));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MM02CalibrationActivity.this.isFinishing()) {
                        // OK sends the wizard back to the first page, so calibration resumes from
                        // the start once the watch reconnects.
                        viewPager.setCurrentItem(0);
                    }
                    alertDialog.dismiss();
                }
            });

            TextView messageTextView = (TextView) view.findViewById(R.id.messageTextView);
            // The message depends on whether the phone's Bluetooth adapter is switched on.
            if (bluetoothAdapter.isEnabled()) {
                messageTextView.setText(R.string.looks_like_watch_disconnected_press3h_mm02);
            } else {
                messageTextView.setText(R.string.looks_like_watch_disconnected_enable_bt_mm02);
            }

            if (!alertDialog.isShowing())
                alertDialog.show();
        }


    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        LogUtil.log(TAG, "onUserInteraction ===");
        // Only an existing timer is restarted, so interaction before the tutorial step, while the
        // hands move or after a disconnect does not start one.
        if (timer != null) {
            timer.cancel();
            timer = null;
            startTimer();
        }
    }


}
