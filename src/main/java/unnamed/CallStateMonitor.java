/*
 * Forwards telephony call-state changes to a CallStateListener. startMonitoring registers an inner
 * PhoneStateListener with TelephonyManager, and stopMonitoring unregisters it and clears the
 * listener. The inner receiver reads the outer listener field on each change, so it stops
 * forwarding as soon as that field is null.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallStateMonitor {
    Context context;
    CallStateListener listener;
    PhoneStateReceiver phoneListener;


    /**
     * Sets the listener before registering the receiver, because registration can report the
     * current state right away. Each call creates a new receiver, and stopMonitoring removes only
     * the latest one.
     */
    public void startMonitoring(Context context, CallStateListener listener) {
        this.context = context;
        this.listener = listener;
        phoneListener = new PhoneStateReceiver(context);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Clears the listener first, so any callback that arrives before the unregister takes effect
     * is ignored.
     */
    public void stopMonitoring(Context context) {
        listener = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    public class PhoneStateReceiver extends PhoneStateListener {
        private Context context;

        public PhoneStateReceiver(Context context) {
            super();
            Log.i("CallRecorder", "PhoneListener constructor");
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Callbacks that come after stopMonitoring, or before a listener is set, are dropped
            // here.
            if (listener == null) {
                return;
            }
            // Any state other than these three is ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    listener.onIdle();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    listener.onRinging(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    listener.onOffHook();
                    break;
            }
        }
    }
}
