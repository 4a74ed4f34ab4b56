/*
 * Turns the device into an audible and visible beacon for ten seconds. It plays the default
 * ringtone on the ring stream at maximum volume, blinks the camera flash every 200 ms and loops
 * two background frame animations. A tap on clickView, a new intent or the ten-second timer each
 * end it the same way: stop the animations and alarm, release the camera, finish. The alarm saves
 * the ringer mode and ring volume before overriding them, and stopAlarm and onStop write them
 * back. When the screen is off at creation, acquireWakeLock turns it on and disables the keyguard,
 * which onDestroy re-enables.
 */
package lanvivel.commons.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;


public class PhoneLocatorActivity extends CloveBaseActivity implements
        View.OnClickListener {
    RelativeLayout backgroundLayout;
    TextView clickView;
    TextView statusText;
    Animation fadeAnimation;
    WakeLock wakeLock;
    /**
     * Ringer mode and ring-stream volume captured just before startAlarm forces normal mode and
     * maximum volume; stopAlarm and onStop restore them.
     */
    int savedStreamVolume;
    int savedRingerMode;
    /**
     * Stays null until the first startAlarm; stopAlarm relies on this null check to decide whether
     * there is any audio state to restore.
     */
    Ringtone ringtone;
    /**
     * Holds only the ten-second timeout. It is separate from uiHandler, so the
     * removeCallbacksAndMessages(null) calls that stop the flash loop leave the timeout pending.
     */
    private Handler timerHandler = new Handler();
    private AnimationDrawable topPulseDrawable, bottomPulseDrawable;
    private Camera camera;
    private Parameters cameraParameters;
    /**
     * Direction of the next flash-loop tick: true means the torch was last switched on, so the
     * next tick turns it off.
     */
    private boolean torchActive;
    private Uri alarmUri;
    private AudioManager audioManager;
    private String wakeLockTag = PhoneLocatorActivity.class.getName();
    /**
     * Runs the self-reposting flash loop; clearing it with removeCallbacksAndMessages(null) is the
     * only way flashing stops.
     */
    final Handler uiHandler = new Handler();
    /**
     * Set only by acquireWakeLock; onDestroy re-enables the keyguard through it and clears it.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText.startAnimation(fadeAnimation);
        clickView.setOnClickListener(this);

        // Both backgrounds must be AnimationDrawable or these casts throw; setOneShot(false) makes
        // them loop until stopAnimations.
        topPulseDrawable = (AnimationDrawable) backgroundLayout.getBackground();
        topPulseDrawable.setOneShot(false);
        bottomPulseDrawable = (AnimationDrawable) clickView.getBackground();
        bottomPulseDrawable.setOneShot(false);

        // if the screen is off, wake it and release the wake lock when the timeout ends
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            acquireWakeLock();
            // After 10000 ms the wake lock is released only if it is still held, then the alert is
            // torn down exactly as on a tap.
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    stopAnimations();
                    releaseCamera();
                    stopAlarm();
                    finish();
                }
            }, 10000); // 10sec
        }else {
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAnimations();
                    releaseCamera();
                    stopAlarm();
                    finish();
                }
            }, 10000); // 10sec
        }


        // initCamera starts flashing if the camera opens, and startAnimations calls startFlashing
        // again. Because startFlashing clears uiHandler first, only one flash loop ends up
        // running.
        startAlarm();
        initCamera();
        startAnimations();

    }

    /**
     * An intent delivered to the running activity ends the alert instead of restarting it; the
     * cleanup runs before super.onNewIntent.
     */
    @Override public void onNewIntent(Intent intent) {
        stopAnimations();
        stopAlarm();
        releaseCamera();
        finish();
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View view) {
        stopAlarm();
        stopAnimations();
        releaseCamera();
        finish();
    }

    /**
     * Has two paths. The first call builds the ringtone and sets its stream and attributes; later
     * calls only replay it if it has stopped. Both paths save the current audio settings before
     * forcing normal mode and maximum volume.
     */
    private void startAlarm() {
        if (ringtone == null) {
            alarmUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(
                    getApplicationContext(), alarmUri);

            audioManager = (AudioManager) getBaseContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            // Saved before any change, so stopAlarm puts back what the user had, for example
            // vibrate mode at ring volume 3, rather than the forced maximum.
            savedRingerMode = audioManager.getRingerMode();
            savedStreamVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_RING);
            int maxRingVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_RING);

            // Normal mode keeps silent or vibrate from muting the ring stream; the volume is then
            // raised to the stream's own maximum.
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager
                    .setStreamVolume(AudioManager.STREAM_RING, maxRingVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            ringtone.setStreamType(AudioManager.STREAM_RING);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ringtone.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(
                                AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
            }

            if (!ringtone.isPlaying()) {
                ringtone.play();
            }
        } else {
            // With an existing ringtone, settings are saved and overridden again only when it is
            // not playing, so a repeat call during playback changes nothing.
            if (!ringtone.isPlaying()) {
                audioManager = (AudioManager) getBaseContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                savedRingerMode = audioManager.getRingerMode();
                savedStreamVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_RING);
                int maxRingVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_RING);

                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager
                        .setStreamVolume(AudioManager.STREAM_RING,
                                maxRingVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                ringtone.play();
            }
        }
    }

    /**
     * Does nothing before the first startAlarm. Afterwards it stops the tone and writes back the
     * mode and volume saved by the most recent startAlarm.
     */
    private void stopAlarm() {
        if (ringtone != null) {
            ringtone.stop();
            audioManager = (AudioManager) getBaseContext().getSystemService(
                    Context.AUDIO_SERVICE);
            audioManager.setRingerMode(savedRingerMode);
            audioManager.setStreamVolume(AudioManager.STREAM_RING,
                    savedStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    private void startAnimations() {
        topPulseDrawable.start();
        startFlashing();
        bottomPulseDrawable.start();
    }

    private void stopAnimations() {
        // Clearing uiHandler also stops the flash loop, leaving the torch in whatever state it had
        // until releaseCamera switches it off.
        uiHandler.removeCallbacksAndMessages(null);
        topPulseDrawable.stop();
        bottomPulseDrawable.stop();
    }

    private void initCamera() {
        try {
            // Without a flash the camera is never opened; camera stays null, so the torch methods
            // and releaseCamera skip it.
            if (!getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            camera = Camera.open();
            cameraParameters = camera.getParameters();
            startFlashing();
        } catch (Exception ex) {
        }
    }

    private void startFlashing() {
        try {
            // Clearing first keeps repeated calls from stacking several loops that would toggle
            // the torch more often than every 200 ms.
            uiHandler.removeCallbacksAndMessages(null);
            // The first toggle comes after 200 ms, then the runnable reposts itself every DELAY
            // ms. The torch is on for 200 ms and off for 200 ms, a 400 ms cycle.
            uiHandler.postDelayed(new Runnable() {
                final int DELAY = 200;

                public void run() {
                    if (torchActive)
                        torchOff();
                    else
                        torchOn();
                    uiHandler.postDelayed(this, DELAY);
                }
            }, 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void releaseCamera() {
        try {
            // The loop is cleared before the torch is switched off, so no queued tick can turn it
            // back on. After release, camera is null and any later toggle does nothing.
            uiHandler.removeCallbacksAndMessages(null);
            torchOff();

            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void torchOn() {
        try {
            if (camera != null && cameraParameters != null) {
                // Parameters are re-read on each switch-on, while torchOff reuses this cached
                // object. torchActive changes only if every call succeeds.
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
                camera.startPreview();

                torchActive = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void torchOff() {
        try {
            if (camera != null && cameraParameters != null) {
                cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                camera.stopPreview();

                torchActive = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP switches the screen on rather than
        // only keeping it on; the ten-second timeout releases the lock.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wakeLockTag);
        wakeLock.acquire();

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock =  keyguardManager.newKeyguardLock(wakeLockTag);
        keyguardLock.disableKeyguard();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Restores the saved ringer mode and ring volume whenever the activity stops, so the
        // user's settings come back even when it is left without stopAlarm running.
        audioManager = (AudioManager) getBaseContext().getSystemService(
                Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setRingerMode(savedRingerMode);
            audioManager.setStreamVolume(AudioManager.STREAM_RING,
                    savedStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Undoes the disableKeyguard from acquireWakeLock. A null here means the screen was on at
        // creation and the keyguard was never touched.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
