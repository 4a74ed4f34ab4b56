/*
 * Full-screen alert shown when a panic message arrives. It reads a SharedLocation from the
 * "panic-message-key" extra and shows the SOS fragment. If the screen is off, it wakes and unlocks
 * it; it also plays a looping siren and vibrates. Two fragments share one container and report
 * back through DontPanicListener. Navigating back silences the siren and swaps in the explanation
 * fragment, while "show me" forwards the same message to a handler screen and finishes. Timed
 * runnables release the wake lock and stop the siren after ten seconds, and onDestroy re-enables
 * the keyguard that waking disabled.
 */
package lanvivel.commons.panicflow;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.panichandlernew.NewPanicHandlerActivity;
import lanvivel.commons.secondlevelpanichandling.SecondLevelPanicHandlerActivity;

import com.renvaria.android.titanconnected.R;
import unnamed.DontPanicFragment;
import unnamed.DontPanicListener;
import unnamed.NeedySosFragment;
import unnamed.SharedLocation;
import android.support.v4.app.FragmentManager;

public class DoNotPanicActivity extends CloveBaseActivity implements DontPanicListener {

    private static final String TAG = "DoNotPanicActivity";

    /**
     * Set only from the intent extra. onCreate and onShowMe read it directly, and the fragments
     * reach it through getPanicData.
     */
    private SharedLocation panicMessage;
    private FragmentManager fragmentManager;
    private NeedySosFragment panicFragment;
    private DontPanicFragment explainFragment;
    private PowerManager.WakeLock wakeLock;
    /**
     * Two separate handlers, so the ten-second wake-lock release and the ten-second siren stop are
     * scheduled independently.
     */
    private Handler wakeLockHandler = new Handler();
    private Handler sirenHandler = new Handler();
    private MediaPlayer sirenPlayer;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_panic);
        TextView sessionIndicator = (TextView) findViewById(R.id.mock_session_label);
        if (getIntent().hasExtra("panic-message-key")) {
            panicMessage = (SharedLocation) getIntent().getSerializableExtra("panic-message-key");
        }

        fragmentManager = getSupportFragmentManager();
        panicFragment = new NeedySosFragment();
        explainFragment = new DontPanicFragment();

        // Mock-mode messages reveal the session label, so a test alert can be told apart on
        // screen.
        if (panicMessage.isMockMode()) sessionIndicator.setVisibility(View.VISIBLE);
        else sessionIndicator.setVisibility(View.GONE);

        showPanicFragment();

        wakeUpScreen();
    }

    private void wakeUpScreen() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Only an off screen gets the wake lock and keyguard bypass. The siren and vibration below
        // run either way.
        if (!pm.isScreenOn()) {
            // turn on screen
            acquireWakeLock();

            // release the wake lock after 10 seconds
            wakeLockHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Guarded so that a lock which is no longer held is not released a second
                    // time.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }, 1000 * 10);
        }

        playSiren();
        // stop the siren after 10 seconds
        sirenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If onNavigateBack already stopped the siren, sirenPlayer is null and this timed
                // stop does nothing. If playSiren failed to start, isPlaying is false and the
                // player is left as it is.
                if (sirenPlayer != null && sirenPlayer.isPlaying()) {
                    sirenPlayer.stop();
                    sirenPlayer.release();
                    sirenPlayer = null;
                }
            }
        }, 1000 * 10);

        vibrate();
    }

    private void showPanicFragment() {
        // replace() removes whatever fragment occupies the container, so the panic and explanation
        // fragments are never shown together.
        fragmentManager.beginTransaction().replace(R.id.activity_no_panic_fragment_container, panicFragment,
                panicFragment.getClassName()).commit();
    }

    private void showExplainFragment() {
        fragmentManager.beginTransaction().replace(R.id.activity_no_panic_fragment_container, explainFragment,
                explainFragment.getLogTag()).commit();
    }


    @Override
    public void onNavigateBack() {
        // Stops the siren before swapping fragments so the explanation appears without the alarm.
        // Nulling the player turns the pending ten-second stop into a no-op.
        if (sirenPlayer != null && sirenPlayer.isPlaying()) {
            sirenPlayer.stop();
            sirenPlayer.release();
            sirenPlayer = null;
        }
        showExplainFragment();
    }

    @Override
    public void onShowMe() {
        // Second-level panics open SecondLevelPanicHandlerActivity and all others open
        // NewPanicHandlerActivity. Both receive the same SharedLocation under "panic-message-key", and
        // this screen is finished in either case.
        if (panicMessage.isSecondLevel()) {
            // show the 2nd level activity instead
            SharedLocation panicData = panicMessage;
            Intent i = new Intent(this, SecondLevelPanicHandlerActivity.class);
            i.putExtra("panic-message-key", panicData);
            startActivity(i);
        } else {
            SharedLocation panicData = panicMessage;
            Intent i = new Intent(this, NewPanicHandlerActivity.class);
            i.putExtra("panic-message-key", panicData);
            startActivity(i);
            finish();
        }
        finish();
    }

    @Override
    public SharedLocation getPanicData() {
        return panicMessage;
    }

    @Override
    protected void onDestroy() {
        // Undoes disableKeyguard() from acquireWakeLock(). The field is set only when the screen
        // was off at start; otherwise there is nothing to restore.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        super.onDestroy();
    }

    public void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, rather than only
        // keeping an already-lit screen on. The timed runnable releases it.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        wakeLock.acquire();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock(TAG);
        keyguardLock.disableKeyguard();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These window flags let the activity appear over the lock screen and keep the
                // display lit while it is in front. They are applied on the UI thread.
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
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Raises the music stream, the one a default MediaPlayer plays on, to its maximum so
            // the siren is loud whatever the user's volume setting.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
            sirenPlayer.setVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // Looping keeps the siren going until the ten-second timer or onNavigateBack stops it.
            sirenPlayer.setLooping(true);
            sirenPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A single buzz; vibrate(long) takes milliseconds, so this lasts three seconds.
        v.vibrate(3000);
    }

}
