/*
 * Asks a nearby user whether they will help someone who raised a panic. It reads the panic code
 * and distance from the intent and shows the distance in meters or kilometres. If the screen was
 * off, it wakes and unlocks it and plays a looping siren for ten seconds; it vibrates either way.
 * Every button stops the siren, and yes, no and maybe post the user's answer with the panic code
 * to the "cloveUserAcceptsToHelp" endpoint. Depending on the reply, a confirmation dialog or a
 * toast appears before the screen finishes. onStop cancels pending requests by tag, and onDestroy
 * re-enables the keyguard if it was disabled.
 */
package lanvivel.commons.panichandlernew;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import com.renvaria.android.titanconnected.R;
import unnamed.Prefs;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.app.AlertDialog;

public class WillingToHelpActivity extends CloveBaseActivity implements View.OnClickListener {

    private static final String TAG = "WillingToHelpActivity";
    private Button yesButton;
    private Button noButton;
    private Button maybeButton;
    private Button stopAlarmButton;
    /**
     * Identifies the panic in the server request. It is null if the intent lacks the "panic-code"
     * extra.
     */
    private String panicCode;
    /**
     * In meters. It defaults to 1000 when the extra is missing, which then displays in kilometres.
     */
    private float distanceToNeedy;
    private String messageTemplate;
    private TextView messageView;
    private ProgressBar progressBar;
    private String userId;
    private PowerManager.WakeLock wakeLock;
    private Handler wakeLockHandler = new Handler();
    private Handler sirenHandler = new Handler();
    /**
     * Non-null from playSiren until stopSiren has stopped and released it.
     */
    private MediaPlayer sirenPlayer;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_willing_to_help);
        yesButton = (Button) findViewById(R.id.willing_to_help_yes_button);
        noButton = (Button) findViewById(R.id.willing_to_help_no_button);
        maybeButton = (Button) findViewById(R.id.willing_to_help_maybe_button);
        messageView = (TextView) findViewById(R.id.willing_to_help_tv);
        progressBar = (ProgressBar) findViewById(R.id.willing_to_help_progress_bar);
        stopAlarmButton = (Button) findViewById(R.id.willing_to_help_stop_alarm_button);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        maybeButton.setOnClickListener(this);
        stopAlarmButton.setOnClickListener(this);
        userId = Prefs.getUserId(getApplicationContext());
        panicCode = getIntent().getStringExtra("panic-code");
        distanceToNeedy = getIntent().getFloatExtra("distance-to-needy-in-meters", 1000);
        messageTemplate = getString(R.string.willing_to_help_message);
        // Distances below 1000 show in meters, others in kilometres. For example, 450 formats with
        // 450 and "meters", 2500 with 2.5 and "kms", and exactly 1000 with 1.0 and "kms".
        if (distanceToNeedy < 1000) {
            messageView.setText(String.format(messageTemplate, distanceToNeedy, "meters"));
        } else {
            messageView.setText(String.format(messageTemplate, (distanceToNeedy / 1000), "kms"));
        }
        setupAlarm();
    }

    private void setupAlarm() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Here both the siren and the wake lock depend on the screen being off, so a user with an
        // awake screen gets only the vibration.
        if (!pm.isScreenOn()) {
            // turn on screen
            acquireWakeLock();

            // release the wake lock after 10 seconds
            wakeLockHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }, 1000 * 10);

            // play alarm
            playSiren();

            // stop alarm after 10 seconds
            sirenHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Routed through stopSiren so its null and isPlaying checks apply when a
                    // button has already silenced the alarm.
                    stopSiren();
                }
            }, 1000 * 10);
        }
        vibrate();
    }

    public void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        wakeLock.acquire();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock(TAG);
        keyguardLock.disableKeyguard();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public void playSiren() {
        sirenPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd("police.mp3");
            sirenPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            sirenPlayer.prepare();
            // Sets the player to full volume relative to the stream's current level. The stream
            // volume itself is left unchanged here.
            sirenPlayer.setVolume(1.0f, 1.0f);
            sirenPlayer.setLooping(true);
            sirenPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(3000);
    }

    @Override
    public void onClick(View v) {
        // Silences the alarm first for every button, so the stop-alarm branch below only repeats
        // this call.
        stopSiren();
        if (v.getId() == R.id.willing_to_help_yes_button) {
            acceptHelp();
        } else if (v.getId() == R.id.willing_to_help_no_button) {
            rejectHelp();
        } else if (v.getId() == R.id.willing_to_help_maybe_button) {
            maybeHelp();
        } else if (v.getId() == R.id.willing_to_help_stop_alarm_button) {
            stopSiren();
        }
    }

    /**
     * Nulling the player makes repeat calls do nothing, which matters because the timer, every
     * button and the stop button all call this method.
     */
    private void stopSiren() {
        if (sirenPlayer != null && sirenPlayer.isPlaying()) {
            sirenPlayer.stop();
            sirenPlayer.release();
            sirenPlayer = null;
        }
    }

    private void rejectHelp() {
        sendResponse(CloveCMNomineeAcceptStatus.REJECT);
    }

    private void acceptHelp() {
        sendResponse(CloveCMNomineeAcceptStatus.ACCEPT);
    }

    private void maybeHelp() {
        // Maybe is sent with the same ACCEPT status as yes, so the reply handling treats the two
        // alike.
        sendResponse(CloveCMNomineeAcceptStatus.ACCEPT);
    }

    private void sendResponse(CloveCMNomineeAcceptStatus checkStatus) {
        JSONObject json = new JSONObject();
        // If building the JSON throws, a toast is shown and the request below still goes out with
        // whatever fields were added before the failure.
        try {
            json.put("cloveNetUserId", userId);
            json.put("panicCode", panicCode);
            json.put("acceptStatus", checkStatus.getValue());
        } catch (Exception ex) {
            makeCloveToastFromResource(this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
        }
        // Copied into a final local so the anonymous response listener can read it.
        final CloveCMNomineeAcceptStatus status = checkStatus;

        // The progress bar stays visible until one of the two listeners runs; both hide it first.
        showProgress(true);
        String url = ApiClient.getInstance().buildUrl("cloveUserAcceptsToHelp");
        // method 1 = POST
        ApiRequest acceptsToHelpRequest = new ApiRequest(1, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                                showProgress(false);
                                if (response != null) {
                                    try {
                                        JSONObject data = response;
                                        String responseStatus = data.getString("status");
                                        // On "OK", an accept leaves the thank-you dialog up, and
                                        // dismissing it finishes the screen. Any other status
                                        // shows a toast and calls finish() at once. A status other
                                        // than "OK" also toasts and finishes.
                                        if (responseStatus.equals("OK")) {
                                            // show "thank you" message and finish..
                                            showMessageDialog(getString(R.string.response_recorded),
                                                    getString(R.string.your_response_is_recorded_you_will_be_contacted));
                                            if (status != CloveCMNomineeAcceptStatus.ACCEPT) {
                                                makeCloveToastFromResource(WillingToHelpActivity.this, R.string.your_response_is_recorded, Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        } else {
                                            makeCloveToastFromResource(WillingToHelpActivity.this, R.string.your_response_is_recorded, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    } catch (Exception ex) {
                                        makeCloveToastFromResource(WillingToHelpActivity.this, R.string.server_udpate_error_msg, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    makeCloveToastFromResource(WillingToHelpActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                                }

                            }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        makeCloveToastFromResource(WillingToHelpActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                    }
                });
        // The tag lets onStop cancel this request, and Volley then delivers neither callback to
        // the stopped screen.
        acceptsToHelpRequest.setTag(TAG);
        ApiClient.getInstance().addRequest(acceptsToHelpRequest);
    }

    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        ApiClient.getInstance().cancelAll(TAG);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        super.onDestroy();
    }

    /**
     * Both the OK button and any other dismissal finish the activity, since the dialog is
     * cancelable. Backing out of the dialog therefore also closes the screen.
     */
    private void showMessageDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.create().show();
    }

}
