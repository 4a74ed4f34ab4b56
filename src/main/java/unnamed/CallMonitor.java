/*
 * Relays the phone's call state to a single CallEventListener. startListening keeps the context
 * and listener, creates an inner PhoneListener and registers it with TelephonyManager for
 * call-state events. Each event is mapped to onCallRinging, onCallOffhook or onCallIdle on
 * whatever listener the outer object holds when the event arrives. stopListening clears that
 * listener first, so events still in flight return early, and then unregisters with LISTEN_NONE.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallMonitor {
    public void startListening(Context context, CallEventListener listener) {
        this.context=  context;
        this.listener = listener;
        phoneListener = new PhoneListener(context);
        TelephonyManager telephonyManager =
                ( TelephonyManager ) context.getSystemService( Context.TELEPHONY_SERVICE );
        telephonyManager.listen( phoneListener , PhoneStateListener.LISTEN_CALL_STATE );
    }

    /**
     * Without a prior startListening, phoneListener is null and only the listener field is
     * cleared.
     */
    public void stopListening(Context context) {
        this.listener = null;
        TelephonyManager telephonyManager =
                ( TelephonyManager ) context.getSystemService( Context.TELEPHONY_SERVICE );
        if (phoneListener != null) {
            int mask = PhoneStateListener.LISTEN_NONE;
            telephonyManager.listen(phoneListener, mask);
        }
    }

    Context context;
    CallEventListener listener;
    PhoneListener phoneListener;

    public CallMonitor() {
    }

    public class PhoneListener extends PhoneStateListener {

        private Context context;

        public PhoneListener( Context context )
        {
            Log.i( "CallRecorder", "PhoneListener constructor" );
            this.context = context;
        }

        @Override
        public void onCallStateChanged( int state , String incomingNumber )
        {
            // This is null once stopListening has run, so late events are ignored.
            if (listener == null) {
                return;
            }
            switch ( state ) {

                case TelephonyManager.CALL_STATE_IDLE:
                    listener.onCallIdle();
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    listener.onCallOffhook();
                    break;

                // Only the ringing state passes the number on; the other states ignore it.
                case TelephonyManager.CALL_STATE_RINGING:
                    listener.onCallRinging(incomingNumber);
                    break;

                default:
                    break;
            }
        }
    }
}
