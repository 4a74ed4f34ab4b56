/*
 * Forwards phone call state changes from TelephonyManager to a single CallListener while it is
 * registered. start stores the listener and registers a new PhoneListener for call-state events.
 * stop clears the listener and unregisters that same PhoneListener instance, so start must run
 * before stop.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallRecorder {
    PhoneListener phoneListener;
    CallListener listener;
    Context context;

    public void start(Context context, CallListener listener) {
        this.context = context;
        this.listener = listener;
        phoneListener = new PhoneListener(context);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    public void stop(Context context) {
        // The listener is cleared first, so the null check drops any state change delivered while
        // unregistering.
        listener = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * This is a non-static inner class, so it reads the outer listener field at each event and
     * sees the change made by stop.
     */
    public class PhoneListener extends PhoneStateListener {


        private Context context;

        public PhoneListener(Context context) {
            super();
            Log.i("CallRecorder", "PhoneListener constructor");

            this.context = context;

        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (listener == null)
                return;

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    listener.onIdle();
                    break;
                }

                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    listener.onOffhook();
                    break;
                }

                case TelephonyManager.CALL_STATE_RINGING: {
                    // incomingNumber is passed on only for ringing; idle and off-hook carry no
                    // number.
                    listener.onRinging(incomingNumber);
                    break;
                }

            }

        }

    }
}
