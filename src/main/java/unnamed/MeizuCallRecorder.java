/*
 * Turns telephony call state changes into callback calls. start stores the callback and registers
 * an inner PhoneStateListener with the TelephonyManager. That listener forwards each idle,
 * off-hook or ringing state to whichever callback the outer object holds at that moment.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MeizuCallRecorder {
    Context context;
    CallStateCallback listener;
    CallStateListener phoneListener;

    /**
     * Registers for call state changes. Calling this again replaces the previously registered
     * listener.
     */
    public void start(Context context, CallStateCallback listener) {
        this.context = context;
        this.listener = listener;

        //Register the listener wit the telephony manager
        //Listen for changes to the device call state.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unregisters the earlier listener first, so repeated start calls don't deliver each state
        // twice.
        if (phoneListener != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneListener = new CallStateListener(context);
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    public class CallStateListener extends PhoneStateListener {

        private Context context;

        public CallStateListener(Context context) {
            Log.i("CallRecorder", "PhoneListener constructor");
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {

            // When no callback is stored yet, the event is dropped.
            if (MeizuCallRecorder.this.listener == null) {
                return;
            }

            // States other than the three handled ones fall through with no callback call.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    MeizuCallRecorder.this.listener.onIdle();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    MeizuCallRecorder.this.listener.onOffHook();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only the ringing state passes the incoming number on to the callback.
                    MeizuCallRecorder.this.listener.onRinging(phoneNumber);
                    break;
            }
        }
    }
}
