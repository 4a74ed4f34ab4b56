/*
 * Code-entry screen for a submitted number. It shows the number, runs a 60-second countdown, and
 * passes the typed code to the host through VerificationCallback.onPhoneNumberValidated. A code
 * arriving on EventBus as a ValueHolder fills the field and submits automatically, and marks the
 * code as received so the end of the countdown keeps the resend controls hidden. Resend calls the
 * host's onCancel. EventBus registration and the timer are started in onCreateView and stopped in
 * onDestroyView.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VerificationFragment extends CloveBaseFragment {

    private TextView phoneNumberText ;
    private EditText otpInput ;
    private TextView timerText ;
    private Button submitButton ;
    private Button resendButton;
    private TextView resendDescription;
    private String phoneNumber ;
    /**
     * Package-private. Set in onAttach from the host activity, which must implement
     * VerificationCallback.
     */
    VerificationCallback listener ;

    /**
     * Together with the 1000 ms interval, ticks once a second. The text shows whole seconds left,
     * so 42500 ms left shows 42.
     */
    private final int timeoutMillis = 60000 ;
    private final int intervalMillis = 1000 ;

    private final String TAG = VerificationFragment.class.getSimpleName();

    private boolean otpReceived = false ;

    /**
     * Built once per fragment instance, started in setUpListeners and cancelled in onDestroyView.
     * Its callbacks read resources and views, so they rely on that cancellation happening before
     * the view goes away.
     */
    private final CountDownTimer  countDownTimer = new CountDownTimer(timeoutMillis , intervalMillis) {
        @Override
        public void onTick(long millisUntilFinished) {

            String content =   getResources().getString(R.string.phone_verify_code_timer ,
                    millisUntilFinished / 1000 ) ;
            timerText.setText(content);

        }

        @Override
        public void onFinish() {

            // When no code has arrived, the finished countdown reveals the resend button and its
            // description, both hidden in onCreateView.
            if (!otpReceived) {
                timerText.setText(R.string.sms_otp_not_received);
                resendButton.setVisibility(View.VISIBLE);
                resendDescription.setVisibility(View.VISIBLE);
            }

        }
    };

    private String otp = "";

    public VerificationFragment() {
        // Required empty public constructor
    }

    public static VerificationFragment newInstance(){

        VerificationFragment fragment = new VerificationFragment() ;
        return fragment ;
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            // newInstance sets no arguments. Without them phoneNumber stays null and the number
            // text shows nothing.
            phoneNumber = getArguments().getString("CLoveAppValidPhoneNo", "");
        }


        View view = inflater.inflate(R.layout.fragment_verification , container , false ) ;
        phoneNumberText = (TextView) view.findViewById(R.id.phone_verify_number_tv) ;
        otpInput = (EditText) view.findViewById(R.id.phone_verify_code) ;
        timerText = (TextView) view.findViewById(R.id.phone_verify_timer) ;
        submitButton = (Button) view.findViewById(R.id.phone_verification_submit) ;
        resendDescription = (TextView) view.findViewById(R.id.phone_verify_resend_otp_description);
        resendButton = (Button) view.findViewById(R.id.phone_verification_resend_otp_button);

        resendButton.setVisibility(View.GONE);
        resendDescription.setVisibility(View.GONE);

        // Paired with the unregister in onDestroyView, so the fragment is subscribed once per view
        // lifetime.
        EventBus.getDefault().register(this);
        setUpListeners() ;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(countDownTimer != null)
            countDownTimer.cancel() ;
        EventBus.getDefault().unregister(this);
    }

    private void setUpListeners()
    {

        phoneNumberText.setText(phoneNumber);

        submitButton.setEnabled(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This local shadows the otp field. An empty entry only shows a toast.
                String otp = otpInput.getText().toString() ;

                if(AppUtils.isEmptyString(otp)){
                    makeToast(getResources().getString(R.string.empty_otp) , Toast.LENGTH_SHORT).show();
                }
                else{
                    AppUtils.ignoreCallback(AnalyticsEvent.TAP ,"OTP Submit" ,"C3_verifyPhone" ,"fragment");
                    listener.onPhoneNumberValidated(otp);
                }

        }

        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ignoreCallback(AnalyticsEvent.TAP ,"Resend OTP" ,"C3_verifyPhone" ,"fragment");
                // Delegates resend to the host as a cancel.
                listener.onCancel();
            }
        });

        // Started on each view creation, after both click listeners are set.
        countDownTimer.start() ;

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (VerificationCallback) activity;

        } catch(ClassCastException e) {
            throw new ClassCastException( activity.toString() + "must implement the Interface");}

    }


    @Subscribe
    public void onOTPReceivedFromSMS(ValueHolder valueHolder){
        // Setting otpReceived first keeps the resend controls hidden when the countdown ends. The
        // code is then submitted at once, without the submit button.
        otpReceived = true ;
        submitButton.setEnabled(true);
        otpInput.setText(valueHolder.getValue());
        listener.onPhoneNumberValidated(valueHolder.getValue());
    }



}
