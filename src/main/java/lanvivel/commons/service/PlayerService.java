/*
 * Turns volume-key presses and screen on/off changes into presses on ButtonPressDetector. onCreate
 * loads contacts, registers a screen receiver and sets up an active media session. The session
 * reports playing and has a remote volume provider, so volume adjustments arrive in onAdjustVolume
 * rather than changing the device volume. The first adjustment reports a press and stops the
 * service, and onDestroy unregisters the receiver and releases the session.
 */
package lanvivel.commons.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import unnamed.AppUtils;
import unnamed.ButtonPressDetector;
import android.support.v4.media.VolumeProviderCompat;

public class PlayerService extends Service {

    private BroadcastReceiver screenReceiver;
    private MediaSessionCompat mediaSession;

    @Override
    public void onCreate() {

        super.onCreate();

        AppUtils.loadContacts(this);


        // Screen-on and screen-off broadcasts can only be received by a receiver registered at
        // runtime, which is why it is done here.
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenStateFilter);

        mediaSession = new MediaSessionCompat(this, "PlayerService");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
            });
        }

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // A session that is active and reports STATE_PLAYING is the one the system hands media and
        // volume keys to.
        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0).build();
        mediaSession.setPlaybackState(state);

        // volume key presses are reported through this provider
        VolumeProviderCompat myVolumeProvider =
                new VolumeProviderCompat(1, 100, 50) {
                    @Override
                    public void onAdjustVolume(int direction) {
                        if (direction == -1) {
                            ButtonPressDetector.getInstance(PlayerService.this).onPress();
                        } else if (direction == 1) {
                            ButtonPressDetector.getInstance(PlayerService.this).onPress();
                        }
                        // Runs for every direction, including 0, so each start of the service
                        // handles a single volume adjustment.
                        stopSelf();
                    }
                };

        mediaSession.setPlaybackToRemote(myVolumeProvider);

        mediaSession.setActive(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; the media session is released right after.
        unregisterReceiver(screenReceiver);
        mediaSession.release();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service does not accept binding.
        return null;
    }


    /**
     * Screen-on and screen-off both count as one press each.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ButtonPressDetector.getInstance(PlayerService.this).onPress();
        }
    }
}
