/*
 * Collects a six-digit code across six single-character fields and hands it to the hosting
 * activity's VerificationCallback. A 30-second countdown runs from view creation. When it ends
 * without an SMS auto-fill, the resend link is enabled, and tapping it requests a new code and
 * restarts the countdown. Codes posted on the default EventBus as a ValueHolder fill the fields
 * and validate at once, so the fragment stays registered with the bus from onCreateView to
 * onDestroyView. onAttach must run before any callback is used, since it supplies both the
 * callback and the context used for colours.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.v4.content.ContextCompat;

/**
 * Captures the SMS OTP from user.
 * The parent activity should implement the {@link VerificationCallback} interface.
 */
public class OtpFragment extends CloveBaseFragment implements  TextWatcher{

    /**
     * Timer length and tick, both in milliseconds: 30 seconds counted down one second at a time.
     */
    private final int timeoutMillis = 30 * 1000, intervalMillis = 1000;

    private final CountDownTimer countDownTimer;

    /**
     * Set only when a six-character code arrives over the EventBus. Once it is true, the timer's
     * finish no longer enables resend.
     */
    private boolean autoFilled;

    private VerificationCallback callbacks;

    private TextView timerView, resendView;
    private String phoneNumber = "";
    private EditText firstDigitInput, secondDigitInput, thirdDigitInput, fourthDigitInput, fifthDigitInput, sixthDigitInput;
    private ImageView nextButton;
    private Context context;

    /**
     * The timer is built in the constructor, so it exists before any lifecycle callback and is
     * reused for every restart.
     */
    public OtpFragment() {

        countDownTimer = new CountDownTimer(timeoutMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated by integer division, e.g. 29400 ms shows 29.
                String str = getResources().getString(R.string.phone_verify_code_timer, millisUntilFinished / 1000);
                timerView.setText(str);
            }

            @Override
            public void onFinish() {

                // After an auto-fill the resend link stays disabled and the timer text keeps its
                // last tick.
                if (!autoFilled) {
                    timerView.setText(R.string.sms_otp_not_received);
                    resendView.setTextColor(ContextCompat.getColor(context, R.color.black_color));
                    resendView.setEnabled(true);
                }

            }
        };

    }

    public static OtpFragment newInstance() {
        return new OtpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_enter_otp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set phone number
        if (getArguments() != null)
            phoneNumber = getArguments().getString("CLoveAppValidPhoneNo", "");

        timerView = (TextView) view.findViewById(R.id.phoneTimerTextView);
        firstDigitInput = view.findViewById(R.id.otpFirstDigitEditText);
        secondDigitInput = view.findViewById(R.id.otpSecondDigitEditText);
        thirdDigitInput = view.findViewById(R.id.otpThirdDigitEditText);
        fourthDigitInput = view.findViewById(R.id.otpFourthDigitEditText);
        fifthDigitInput = view.findViewById(R.id.otpFifthDigitEditText);
        sixthDigitInput = view.findViewById(R.id.otpSixthDigitEditText);
        nextButton = (ImageView) view.findViewById(R.id.nextImageView);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOtp();
            }
        });

        // One watcher instance serves all six fields, and afterTextChanged tells them apart by
        // which field has focus.
        firstDigitInput.addTextChangedListener(this);
        secondDigitInput.addTextChangedListener(this);
        thirdDigitInput.addTextChangedListener(this);
        fourthDigitInput.addTextChangedListener(this);
        fifthDigitInput.addTextChangedListener(this);
        sixthDigitInput.addTextChangedListener(this);

        // set Resend OTP button
        resendView = (TextView) view.findViewById(R.id.resendOtpTextView);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.enter_otp_screen.toString())
                        .setUiElementName(ButtonName.resend_otp.toString())
                        .setDescription(UiAction.open_mobile_number_verification_screen.toString()));

                // Asks the host for a fresh code with userRequested set, then greys out and
                // disables resend until the restarted countdown finishes.
                callbacks.onOtpRequested(phoneNumber, true);
                resendView.setTextColor(ContextCompat.getColor(context, R.color.wallet_white_faded));
                resendView.setEnabled(false);
                countDownTimer.start();
            }
        });

        TextView phoneLabelView = view.findViewById(R.id.enterOtpLabelTextView);
        String str = getResources().getString(R.string.otp_sent);
        // The otp_sent string is formatted with the phone number, which stays empty when no
        // CLoveAppValidPhoneNo argument was given.
        str = String.format(str, phoneNumber);
        phoneLabelView.setText(str);
        // Starts the first countdown only once the views it writes to have been looked up.
        countDownTimer.start();
    }

    /**
     * Hides the keyboard, then passes the code to onPhoneNumberValidated only if all six fields
     * are filled. Otherwise it shows the empty-code toast.
     */
    private void submitOtp() {

        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(firstDigitInput.getWindowToken(), 0);
        }

        String otp = getOtp();
        if (!AppUtils.isEmptyString(otp)) {
            callbacks.onPhoneNumberValidated(otp);
        } else {
            makeToast(R.string.empty_otp, 0).show();
        }
    }

    @Subscribe
    public void onOTPReceivedFromSMS(ValueHolder valueHolder) {
        // Values of any other length are ignored, leaving the fields and timer untouched.
        if (valueHolder.getValue().length() == 6) {
            autoFilled = true;

            firstDigitInput.setText(Character.toString(valueHolder.getValue().charAt(0)));
            secondDigitInput.setText(Character.toString(valueHolder.getValue().charAt(1)));
            thirdDigitInput.setText(Character.toString(valueHolder.getValue().charAt(2)));
            fourthDigitInput.setText(Character.toString(valueHolder.getValue().charAt(3)));
            fifthDigitInput.setText(Character.toString(valueHolder.getValue().charAt(4)));
            sixthDigitInput.setText(Character.toString(valueHolder.getValue().charAt(5)));
            // Validates straight away rather than waiting for the Next button.
            callbacks.onPhoneNumberValidated(valueHolder.getValue());
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
        try {
            // Throws with a message naming the context when the host activity does not implement
            // VerificationCallback.
            callbacks = (VerificationCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement the Interface");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the countdown so its callbacks stop writing to views that are gone, and
        // unregisters to balance the register in onCreateView.
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Moves focus forward after a character is typed into the focused field and hides Next when
     * that field is cleared. For example, a digit typed in the third field jumps focus to the
     * fourth. Text changes made while no digit field has focus do nothing here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (firstDigitInput.hasFocus()) {
            if (s.length() > 0) {
                secondDigitInput.requestFocus();
                updateNextButton();
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else if (secondDigitInput.hasFocus()) {
            if (s.length() > 0) {
                thirdDigitInput.requestFocus();
                updateNextButton();
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else if (thirdDigitInput.hasFocus()) {
            if (s.length() > 0) {
                fourthDigitInput.requestFocus();
                updateNextButton();
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else if (fourthDigitInput.hasFocus()) {
            if (s.length() > 0) {
                fifthDigitInput.requestFocus();
                updateNextButton();
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else if (fifthDigitInput.hasFocus()) {
            if (s.length() > 0) {
                sixthDigitInput.requestFocus();
                updateNextButton();
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else if (sixthDigitInput.hasFocus()) {
            if (s.length() > 0) {
                // The last field has nowhere to move focus, and the following check hides Next
                // again if an earlier field is still empty.
                nextButton.setVisibility(View.VISIBLE);
                updateNextButton();
            } else {
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Next is visible exactly when getOtp returns a full code.
     */
    private void updateNextButton() {
        String otp = getOtp();
        if (!AppUtils.isEmptyString(otp)) {
            nextButton.setVisibility(View.VISIBLE);
        } else
            nextButton.setVisibility(View.GONE);
    }

    /**
     * Joins the six trimmed fields but returns an empty string if any field is empty, e.g. 1, 2,
     * blank, 4, 5, 6 gives "" rather than a five-digit code.
     */
    private String getOtp() {

        String firstDigit = firstDigitInput.getText().toString().trim();
        String secondDigit = secondDigitInput.getText().toString().trim();
        String thirdDigit = thirdDigitInput.getText().toString().trim();
        String fourthDigit = fourthDigitInput.getText().toString().trim();
        String fifthDigit = fifthDigitInput.getText().toString().trim();
        String sixthDigit = sixthDigitInput.getText().toString().trim();
        String otp = firstDigit + secondDigit + thirdDigit + fourthDigit + fifthDigit + sixthDigit;

        if (AppUtils.isEmptyString(firstDigit) || AppUtils.isEmptyString(secondDigit) ||
                AppUtils.isEmptyString(thirdDigit) || AppUtils.isEmptyString(fourthDigit)
                || AppUtils.isEmptyString(fifthDigit) || AppUtils.isEmptyString(sixthDigit)) {
            return "";
        } else {
            return otp;
        }
    }
}
