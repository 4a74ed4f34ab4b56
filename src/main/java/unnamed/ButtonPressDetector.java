package unnamed;

import android.content.Context;
import android.os.SystemClock;

/**
 * Counts hardware button presses (volume keys, screen on/off) reported by the safety PlayerService
 * and recognises a run of PRESS_COUNT presses, each within PRESS_GAP_MS of the one before. Nothing
 * in the app acts on a recognised run yet, so one is only logged.
 */
public final class ButtonPressDetector {

    private static final String TAG = "ButtonPressDetector";
    static final int PRESS_COUNT = 5;
    static final long PRESS_GAP_MS = 1500;

    private static ButtonPressDetector instance;

    private int presses;
    private long lastPressAt;

    public static synchronized ButtonPressDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ButtonPressDetector();
        }
        return instance;
    }

    /** True when this press completes a run. */
    public synchronized boolean onPress() {
        long now = SystemClock.elapsedRealtime();
        presses = (presses > 0 && now - lastPressAt <= PRESS_GAP_MS) ? presses + 1 : 1;
        lastPressAt = now;
        if (presses < PRESS_COUNT) {
            return false;
        }
        presses = 0;
        LogUtil.log(TAG, PRESS_COUNT + " quick button presses");
        return true;
    }
}
