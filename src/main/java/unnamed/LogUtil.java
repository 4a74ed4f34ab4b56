package unnamed;

import android.util.Log;

/**
 * Debug logging of the app.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
