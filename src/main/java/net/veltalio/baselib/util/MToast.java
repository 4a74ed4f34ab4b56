/*
 * Shows a short toast from any thread by handing it to the main thread; a null context drops the
 * message.
 */
package net.veltalio.baselib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread of the watch library.
 */
public final class MToast {

    private MToast() {
    }

    public static void show(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // A toast needs a Looper thread, so the main looper shows it after show has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
