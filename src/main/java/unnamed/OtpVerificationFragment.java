/*
 * Runs the OTP entry screen. The user types a six-digit code, or one arrives from SMS over
 * EventBus; the submit button turns on once six characters are present, and the code goes to the
 * host's VerificationCallback through onPhoneNumberValidated. A 30-second countdown starts with
 * the view and again on each resend; when it ends, the resend link is enabled unless the code was
 * auto-filled. Two inputs are watched: a single OtpEditText, whose text is what gets submitted,
 * and six single-digit fields that move focus and drive the button state. The EventBus
 * registration in onCreateView is paired with the unregistration in onDestroyView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.android.titanconnected.ui.activities.PhoneValidationActivityMicromotor;
import com.renvaria.android.titanconnected.ui.customview.OtpEditText;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.v4.content.ContextCompat;

public class OtpVerificationFragment extends CloveBaseFragment implements TextWatcher, TextView.OnEditorActionListener {

    public static OtpVerificationFragment newInstance() {
        return new OtpVerificationFragment();
    }

    /**
     * Stays empty unless the "CLoveAppValidPhoneNo" argument is present; it feeds the info text
     * and the resend request.
     */
    private String phoneNumber = "";

    private Button submitButton;

    private PhoneValidationActivityMicromotor activity;

    /**
     * The host cast in onAttach; it receives resend requests and the code to validate.
     */
    private VerificationCallback otpListener;

    private TextView resendText;

    public TextView timerText;

    /**
     * Records whether all six digit fields were non-empty at the last updateSubmitButton call.
     */
    private boolean allDigitsFilled;

    /**
     * 30000 ms in total with 1000 ms ticks gives about thirty timer updates per run.
     */
    private final int timeoutMillis = 30000;

    private final int intervalMillis = 1000;

    public String getScreenName() {
        return ScreenName.enter_otp_screen.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logEvent(LegacyEventType.kh_open.toString(),
                EventBuilder.create().setScreenName(getScreenName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so SMS events only reach a fragment with a
        // live view; EventBus throws if the same subscriber registers twice without unregistering
        // in between.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_otp_entry_mm, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments phoneNumber stays "", and the info text shows the format string with
        // no number.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("CLoveAppValidPhoneNo", "");
        }

        firstDigitEdit = view.findViewById(R.id.first_otp_digit_edit);
        secondDigitEdit = view.findViewById(R.id.second_otp_digit_edit);
        thirdDigitEdit = view.findViewById(R.id.third_otp_digit_edit);
        fourthDigitEdit = view.findViewById(R.id.fourth_otp_digit_edit);
        fifthDigitEdit = view.findViewById(R.id.fifth_otp_digit_edit);
        sixthDigitEdit = view.findViewById(R.id.sixth_otp_digit_edit);

        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOtp();
            }
        });


        firstDigitEdit.addTextChangedListener(this);
        firstDigitEdit.setOnEditorActionListener(this);
        secondDigitEdit.addTextChangedListener(this);
        secondDigitEdit.setOnEditorActionListener(this);
        thirdDigitEdit.addTextChangedListener(this);
        thirdDigitEdit.setOnEditorActionListener(this);
        fourthDigitEdit.addTextChangedListener(this);
        fourthDigitEdit.setOnEditorActionListener(this);
        fifthDigitEdit.addTextChangedListener(this);
        fifthDigitEdit.setOnEditorActionListener(this);
        sixthDigitEdit.addTextChangedListener(this);
        sixthDigitEdit.setOnEditorActionListener(this);

        resendText = view.findViewById(R.id.resend_text_view);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.enter_otp_screen.toString())
                        .setUiElementName(ButtonName.resend_otp.toString())
                        .setDescription(UiAction.open_mobile_number_verification_screen.toString()));
                // Passes the number and true to the host, then greys out and disables the link
                // until the restarted countdown reaches onFinish.
                otpListener.onOtpRequested(phoneNumber, true);
                resendText.setTextColor(ContextCompat.getColor(activity, R.color.color_d4d4d4));
                resendText.setEnabled(false);
                resendText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                countDownTimer.start();
            }
        });

        TextView enterOtpTextView = view.findViewById(R.id.send_otp_info_text_view);
        enterOtpTextView.setText(String.format(getResources().getString(R.string.enter_otp_on), phoneNumber));

        //make number appear bigger
        String someText = String.format(getResources().getString(R.string.enter_otp_on), phoneNumber);
        SpannableString spannableString = new SpannableString(someText);
        // The span runs from the first occurrence of the number to the end of the text and
        // enlarges it 1.5 times; with an empty number, indexOf returns 0 and the whole text is
        // enlarged.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), someText.indexOf(phoneNumber), someText.length(), 0);
        enterOtpTextView.setMovementMethod(LinkMovementMethod.getInstance());
        enterOtpTextView.setText(spannableString);

        timerText = view.findViewById(R.id.timer);

        // The first countdown starts as soon as the view exists; onDestroyView cancels it.
        countDownTimer.start();

        ImageView backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host to go back first and logs the tap afterwards.
                activity.onBackPressed();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.back_button.toString())
                        .setDescription(UiAction.open_mobile_number_verification_screen.toString()));
            }
        });


        // Kept in a field so that submitOtp and the SMS handler can hide the keyboard; both check
        // it for null.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        scrollView = view.findViewById(R.id.scrollView);

        otpEditText = view.findViewById(R.id.otp_edit_text);

        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Scrolls the container to the bottom before each change to the OTP field.
                AppUtils.scrollToBottom(scrollView);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters turn the button black and enable it; any other length,
                // such as five, turns it grey and disables it.
                if (s.length() == 6) {
                    submitButton.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_D4D4D4));
                    submitButton.setEnabled(false);
                }
            }
        });

        otpEditText.setOnEditorActionListener(this);

        // Forces the soft keyboard open and focuses the single OTP field, so typing starts there.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        otpEditText.requestFocus();
    }


    /**
     * Submits the text of the single OTP field, not the six digit fields. Text that
     * AppUtils.isEmptyString does not reject goes to the host whatever its length; otherwise only
     * a toast appears.
     */
    private void submitOtp() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(firstDigitEdit.getWindowToken(), 0);
        }
        String code = otpEditText.getText().toString();
        if (!AppUtils.isEmptyString(code)) {
            otpListener.onPhoneNumberValidated(code);
        } else {
            makeToast(R.string.please_enter_otp_to_verify, Toast.LENGTH_SHORT).show();
        }
    }

    // Fills the digit fields from a code read from SMS and submits it
    @Subscribe
    public void onOTPReceivedFromSMS(ValueHolder valueHolder) {
        // Codes of any other length are ignored. autoFilled is set first so that the countdown's
        // onFinish leaves resend disabled, and the code goes straight to the host without a tap on
        // submit.
        if (valueHolder.getValue().length() == 6) {
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(firstDigitEdit.getWindowToken(), 0);
            }
            autoFilled = true;
            firstDigitEdit.setText(Character.toString(valueHolder.getValue().charAt(0)));
            secondDigitEdit.setText(Character.toString(valueHolder.getValue().charAt(1)));
            thirdDigitEdit.setText(Character.toString(valueHolder.getValue().charAt(2)));
            fourthDigitEdit.setText(Character.toString(valueHolder.getValue().charAt(3)));
            fifthDigitEdit.setText(Character.toString(valueHolder.getValue().charAt(4)));
            sixthDigitEdit.setText(Character.toString(valueHolder.getValue().charAt(5)));
            otpEditText.setText(valueHolder.getValue());
            otpListener.onPhoneNumberValidated(valueHolder.getValue());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhoneValidationActivityMicromotor) context;
        try {
            // Rethrows with a message naming the context. The earlier cast to the activity type
            // runs first and throws its own ClassCastException for other hosts.
            otpListener = (VerificationCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement the Interface");
        }
    }

    /**
     * Built with the fragment, before onViewCreated. Its callbacks use timerText and resendText,
     * which are set only in onViewCreated, so it must not start before then.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(timeoutMillis, intervalMillis) {
        @Override
        public void onTick(long millisUntilFinish) {
            // Whole seconds, rounded down: 29400 ms left gives 29 and shows "00:29". The two-digit
            // format holds because the timer never exceeds 30 seconds.
            long seconds = millisUntilFinish / intervalMillis;
            String elapsedTime = String.format("00:%02d", seconds);
            timerText.setText(elapsedTime);
        }

        @Override
        public void onFinish() {
            // After an SMS auto-fill, the timer text stays on its last tick and resend remains
            // disabled.
            if (!autoFilled) {
                timerText.setText("00:00");
                resendText.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                resendText.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
                resendText.setEnabled(true);
            }
        }
    };

    private ScrollView scrollView;
    private EditText firstDigitEdit;
    private EditText secondDigitEdit;
    private EditText thirdDigitEdit;
    private EditText fourthDigitEdit;
    private EditText fifthDigitEdit;
    private EditText sixthDigitEdit;
    public InputMethodManager inputMethodManager;
    /**
     * Set by the SMS handler and not reset in this class, so once true it stays true for the
     * fragment's lifetime.
     */
    private boolean autoFilled;
    public OtpEditText otpEditText;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer so its callbacks stop touching views that are gone, and unregisters to
        // match the registration in onCreateView.
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (firstDigitEdit.hasFocus()) {
            AppUtils.scrollToBottom(scrollView);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    // Moves focus to the next digit field once a digit is entered
    @Override
    public void afterTextChanged(Editable editable) {
        // One watcher serves all six fields, so the branch is chosen by which field has focus, not
        // by which field changed. A digit moves focus to the next field and rechecks the button;
        // an emptied field disables the button. The sixth field also makes the button visible.
        // Changes made by setText to unfocused fields, as in the SMS handler, therefore run the
        // branch of whichever field holds focus.
        if (firstDigitEdit.hasFocus()) {
            if (editable.length() > 0) {
                secondDigitEdit.requestFocus();
                updateSubmitButton();

            } else {
                submitButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_D4D4D4));
                submitButton.setEnabled(false);
            }
        } else if (secondDigitEdit.hasFocus()) {
            if (editable.length() > 0) {
                thirdDigitEdit.requestFocus();
                updateSubmitButton();
            } else {
                submitButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_D4D4D4));
                submitButton.setEnabled(false);
            }
        } else if (thirdDigitEdit.hasFocus()) {
            if (editable.length() > 0) {
                fourthDigitEdit.requestFocus();
                updateSubmitButton();
            } else {
                submitButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_D4D4D4));
                submitButton.setEnabled(false);
            }
        } else if (fourthDigitEdit.hasFocus()) {
            if (editable.length() > 0) {
                fifthDigitEdit.requestFocus();
                updateSubmitButton();
            } else {
                submitButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_D4D4D4));
                submitButton.setEnabled(false);
            }
        } else if (fifthDigitEdit.hasFocus()) {
            if (editable.length() > 0) {
                sixthDigitEdit.requestFocus();
                updateSubmitButton();

            } else {
                submitButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_D4D4D4));
                submitButton.setEnabled(false);
            }
        } else if (sixthDigitEdit.hasFocus()) {
            if (editable.length() > 0) {
                submitButton.setVisibility(View.VISIBLE);
                updateSubmitButton();
            } else {
                submitButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_D4D4D4));
                submitButton.setEnabled(false);
            }
        }
    }

    /**
     * Turns the button black and enables it only when getEnteredOtp returns a full code, and
     * stores the outcome in allDigitsFilled.
     */
    private void updateSubmitButton() {
        String optValue = getEnteredOtp();
        if (!AppUtils.isEmptyString(optValue)) {
            submitButton.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
            submitButton.setEnabled(true);
            allDigitsFilled = true;
        } else {
            submitButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_D4D4D4));
            submitButton.setEnabled(false);
            allDigitsFilled = false;
        }
    }

    /**
     * Joins the six trimmed fields, but returns "" if any of them is empty after trimming: "1",
     * "2", "", "4", "5", "6" gives "" rather than "12456".
     */
    private String getEnteredOtp() {
        final String value1 = firstDigitEdit.getText().toString().trim();
        final String value2 = secondDigitEdit.getText().toString().trim();
        final String value3 = thirdDigitEdit.getText().toString().trim();
        final String value4 = fourthDigitEdit.getText().toString().trim();
        final String value5 = fifthDigitEdit.getText().toString().trim();
        final String value6 = sixthDigitEdit.getText().toString().trim();
        String optValue = value1 + value2 + value3 + value4 + value5 + value6;

        if (AppUtils.isEmptyString(value1) || AppUtils.isEmptyString(value2)
                || AppUtils.isEmptyString(value3) || AppUtils.isEmptyString(value4) ||
                AppUtils.isEmptyString(value5) || AppUtils.isEmptyString(value6)) {
            optValue = "";
        }
        return optValue;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the Done action submits; returning false leaves the event unconsumed, so the
        // default IME handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitOtp();
        }
        return false;
    }

    /**
     * Empties only the single OTP field, whose watcher then disables the submit button; the six
     * digit fields keep their text.
     */
    public void clearOtp() {
        otpEditText.setText(null);
    }
}
