package net.veltalio.baselib.util;

import android.util.Log;

/**
 * Logging of the watch library. The loggers only prefix the tag with their own name, so the lines
 * of one area can be filtered; DEBUG guards the more verbose lines at their callers.
 */
public final class MLog {

    public static final boolean DEBUG = false;

    public static final Logger out = new Logger("out");
    public static final Logger rui = new Logger("rui");
    public static final Logger zzy = new Logger("zzy");
    public static final Logger hjf = new Logger("hjf");
    public static final Logger hsm = new Logger("hsm");

    private MLog() {
    }

    public static final class Logger {
        private final String name;

        Logger(String name) {
            this.name = name;
        }

        public void d(String tag, String msg) {
            Log.d(name + "/" + tag, String.valueOf(msg));
        }

        public void w(String tag, String msg) {
            Log.w(name + "/" + tag, String.valueOf(msg));
        }

        /** Logs only when show is true. */
        public void w(String tag, boolean show, String msg) {
            if (show) {
                w(tag, msg);
            }
        }

        public void e(String tag, String msg) {
            Log.e(name + "/" + tag, String.valueOf(msg));
        }
    }
}
