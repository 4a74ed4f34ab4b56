/*
 * Collects a phone number and country code, checks and formats them, and hands the formatted
 * number plus a PhoneNumberPrefill to the host activity, which onAttach requires to implement
 * VerificationCallback. The newInstance factories store a prefill and two flags as arguments.
 * onViewCreated reads them to fill the fields, and to either show otpContainer and phoneLayout at
 * once or reveal them through a timed scroll, fade and slide. Country selection runs
 * ChooseCountryCodeActivity for a result, which onActivityResult writes into the code and ISO
 * views. The submit button and the keyboard's Done action share one length check before
 * submitPhoneNumber.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.phonevalid.ui.ChooseCountryCodeActivity;


/*
 * Fragment to get the phone number from user
 */
public class PhoneNumberFragment extends CloveBaseFragment {

    final String logTag = getClass().getSimpleName();
    private TextView countryCodeView, countryIsoView;
    private EditText phoneNumberInput;
    private VerificationCallback listener;
    private boolean isModifyScenario = false;

    /**
     * The argument keys must match the strings onViewCreated reads. This overload also stores the
     * prefill as a Serializable in the Bundle.
     */
    public static PhoneNumberFragment newInstance(PhoneNumberPrefill prefill, boolean isModifyScenario, boolean buNOnOtp) {
        Bundle args = new Bundle();
        args.putSerializable("prefill-phone-number", prefill);
        args.putBoolean("is-modify-phone-number-scenario", isModifyScenario);
        args.putBoolean("user_pressed_back_on_otp", buNOnOtp);
        PhoneNumberFragment fragment = new PhoneNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No prefill key is stored here, so onViewCreated leaves the fields as the layout inflates
     * them.
     */
    public static PhoneNumberFragment newInstance(boolean isModifyScenario, boolean buNOnOtp) {
        PhoneNumberFragment fragment = new PhoneNumberFragment();
        Bundle args = new Bundle();
        args.putBoolean("is-modify-phone-number-scenario", isModifyScenario);
        args.putBoolean("user_pressed_back_on_otp", buNOnOtp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131427529, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        final LinearLayout otpContainer = (LinearLayout) view.findViewById(2131297547);
        final LinearLayout phoneLayout = (LinearLayout) view.findViewById(2131296389);
        LinearLayout countryCodeChooserContainer = (LinearLayout) view.findViewById(2131296579);
        // Both the chooser container and the code view open the chooser with request code 111;
        // only the container also logs a tap event.
        countryCodeChooserContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(LegacyEventType.kh_tap.toString()
                        , EventBuilder.create()
                        .setScreenName(ScreenName.mobile_number_verification_screen.toString())
                        .setUiElementName(ButtonName.country_selection_view.toString())
                        .setDescription(UiAction.open_country_selection_screen.toString())
                );
                Intent intent = new Intent(getContext(), ChooseCountryCodeActivity.class);
                startActivityForResult(intent, 111);
            }
        });
        countryCodeView = (TextView) view.findViewById(2131296577);

        countryCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChooseCountryCodeActivity.class);
                startActivityForResult(intent, 111);
            }
        });
        countryIsoView = (TextView) view.findViewById(2131296578);
        phoneNumberInput = (EditText) view.findViewById(2131297009);
        // Places the cursor after any text the layout already holds.
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());
        Button submitButton = (Button) view.findViewById(2131297355);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts raw characters before trimming, so "12 3" (4 characters) passes
                // on to formatting. Fewer than 4 shows a toast instead.
                if (phoneNumberInput.getText().length() >= 4) {
                    submitPhoneNumber();
                } else {
                    makeToast(2131755373, Toast.LENGTH_SHORT).show();
                }
            }
        });
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // start is 0 when an edit begins at the first position, such as the first
                // character typed into an empty field; that scrolls the form to the bottom.
                if (start == 0) {
                    AppUtils.scrollToBottom(scrollView);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled, with the same 4-character check as the button.
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (phoneNumberInput.getText().length() >= 4) {
                        submitPhoneNumber();
                    } else {
                        makeToast(2131755373, Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("prefill-phone-number")) {
                PhoneNumberPrefill prefill = (PhoneNumberPrefill) extras.getSerializable("prefill-phone-number");
                if (prefill != null) {
                    countryCodeView.setText(prefill.getCountryCode());
                    phoneNumberInput.setText(prefill.getPhoneNumber());
                    phoneNumberInput.setSelection(phoneNumberInput.getText().length());
                    countryIsoView.setText(prefill.getCountryIso());
                }
            }

            // A missing key gives false, the same as the field's initial value.
            if (extras.containsKey("is-modify-phone-number-scenario")) {
                isModifyScenario = extras.getBoolean("is-modify-phone-number-scenario");
            } else {
                isModifyScenario = false;
            }

            if (extras.containsKey("user_pressed_back_on_otp")) {
                // True shows both layouts at once with no animation. False scrolls to the bottom
                // and starts fading otpContainer at 750 ms. At 750 + 2000 = 2750 ms it shows
                // phoneLayout sliding up from 100 px below its place while otpContainer moves 50
                // px up, each over 500 ms. If the key is absent neither branch runs, and the
                // layouts keep their inflated visibility.
                if (extras.getBoolean("user_pressed_back_on_otp")) {
                    otpContainer.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.scrollToBottom(scrollView);
                    int smoothScrollDelay = 750;
                    int slideOutAndAlphaDelay = 2000;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.fadeAlpha(otpContainer, 0f, 1f, 2000);
                        }
                    }, smoothScrollDelay);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            phoneLayout.setVisibility(View.VISIBLE);
                            ObjectAnimator animateUp = ObjectAnimator.ofFloat(phoneLayout, "translationY", 100f, 0f);
                            animateUp.setDuration(500);
                            animateUp.start();
                            ObjectAnimator animateOtp = ObjectAnimator.ofFloat(otpContainer, "translationY", 0f, -50f);
                            animateOtp.setDuration(500);
                            animateOtp.start();
                        }
                    }, smoothScrollDelay + slideOutAndAlphaDelay);
                }
            }
        }

    }

    /**
     * Hides the keyboard first, then formats the trimmed country code and number with
     * CountryCodeUtils. A valid result logs the send tap with the formatted number and passes it
     * to the listener, along with a prefill that keeps the unformatted input. An invalid result
     * clears the field, shows a toast and reopens the keyboard. A PhoneException does the same
     * with a different message and also requests focus.
     */
    private void submitPhoneNumber() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), 0);
        }
        String phoneNumber = phoneNumberInput.getText().toString().trim();
        String countryCode = countryCodeView.getText().toString().trim();
        String countryIso = countryIsoView.getText().toString().trim();
        String formattedNumber = null;
        try {
            formattedNumber = CountryCodeUtils.formatPhoneNumber(getActivity(), countryCode, phoneNumber);
            if (AppUtils.isValidPhoneNumber(formattedNumber)) {
                PhoneNumberPrefill prefill = new PhoneNumberPrefill(countryCode, phoneNumber, countryIso);
                AppUtils.logEvent(LegacyEventType.kh_tap.toString()
                        , EventBuilder.create()
                        .setScreenName(ScreenName.mobile_number_verification_screen.toString())
                        .setUiElementName(ButtonName.send_otp_button.toString())
                        .setDescription(UiAction.open_otp_screen.toString())
                        .addParam(EventBuilder.ParamKey.kh_user_mobile_number.toString(), formattedNumber));
                listener.onPhoneNumberSubmitted(formattedNumber, prefill);
            } else {
                phoneNumberInput.setText("");
                makeToast(getResources().getString(2131755373), Toast.LENGTH_SHORT).show();
                if (imm != null) {
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    imm.showSoftInput(phoneNumberInput, 1);
                }
            }
        } catch (PhoneException e) {
            makeToast(getResources().getString(2131755377), Toast.LENGTH_SHORT).show();
            phoneNumberInput.setText("");
            phoneNumberInput.requestFocus();
            if (imm != null) {
                imm.showSoftInput(phoneNumberInput, 1);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // onAttach runs before onViewCreated, so listener is set before any submit. A host
            // that is not a VerificationCallback fails here with a message naming the interface.
            listener = (VerificationCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must" +
                    " implement the Interface " + VerificationCallback.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries a data Intent updates both views, whatever its request or result
        // code. The code gets a "+" prefix, so an extra of "44" shows "+44". A result with no data
        // leaves both views unchanged.
        if (data != null) {
            countryIsoView.setText(data.getStringExtra("selected_country_iso_code"));
            countryCodeView.setText("+" + data.getStringExtra("selected_country_code"));
        }
    }

}
