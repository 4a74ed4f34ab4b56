package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Hides the status and navigation bars of an activity (full-screen, immersive) after a delay,
 * then tells the listener.
 */
public class SystemUiHider {

    private static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private final Activity activity;
    private final View anchorView;
    private final HideListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity.isFinishing()) {
                return;
            }
            anchorView.setSystemUiVisibility(HIDE_FLAGS);
            if (listener != null) {
                listener.onHide();
            }
        }
    };

    private SystemUiHider(Activity activity, View anchorView, HideListener listener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.listener = listener;
    }

    public static SystemUiHider create(Activity activity, View anchorView, HideListener listener) {
        return new SystemUiHider(activity, anchorView, listener);
    }

    /** Hides the system UI delayMs from now; a later call replaces an earlier pending one. */
    public void scheduleHide(int delayMs) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delayMs);
    }
}
