/*
 * Collects a country code and mobile number, formats and checks them, and passes the result to the
 * hosting activity's VerificationCallback. The screen also shows terms text with tappable Terms
 * and Privacy parts that open TermsAndConditionsActivity. A country row opens
 * ChooseCountryCodeActivity, whose reply fills the code and ISO views. The send button and the
 * keyboard's Done action both lead to sendOtp, gated on at least four typed characters. Arguments
 * from either newInstance may prefill the fields and set the modify-scenario flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvivel.commons.phonevalid.ui.ChooseCountryCodeActivity;
import lanvivel.commons.phonevalid.ui.TermsAndConditionsActivity;

/**
 * Captures the user's mobile number.
 * It also shows the Terms&Conditions.
 * The parent activity should implement the {@link VerificationCallback} interface.
 */
public class PhoneNumberFragmentWallet extends CloveBaseFragment {

    final String tag = getClass().getSimpleName();

    private TextView countryCodeView;
    private TextView countryIsoView;
    private EditText mobileNumberInput;
    private VerificationCallback callbacks;

    private boolean isModifyScenario=false;

    /**
     * Stores the prefill as a Serializable argument, and onViewCreated reads it back under the
     * same key.
     */
    public static PhoneNumberFragmentWallet newInstance(PhoneNumberPrefill prefill, boolean isModifyScenario) {
        Bundle args = new Bundle();
        args.putSerializable("prefill-phone-number", prefill);
        args.putBoolean("is-modify-phone-number-scenario",isModifyScenario);
        PhoneNumberFragmentWallet fragment = new PhoneNumberFragmentWallet();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment with only the modify flag, so onViewCreated finds no prefill and leaves
     * the fields as the layout defines them.
     */
    public static PhoneNumberFragmentWallet newInstance(boolean isModifyScenario) {
        PhoneNumberFragmentWallet fragment = new PhoneNumberFragmentWallet();
        Bundle args = new Bundle();
        args.putBoolean("is-modify-phone-number-scenario",isModifyScenario);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        TextView termsView = view.findViewById(R.id.termsTextView);
        String text = getString(R.string.terms_wallet);
        // The SpannableString wraps the resource text so spans can be attached before it is set on
        // the view.
        final SpannableString spannableString = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour the base span applies but drops its underline.
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View view) {

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.mobile_number_verification_screen.toString())
                        .setUiElementName(ButtonName.terms_and_condition.toString())
                        .setDescription(UiAction.open_terms_and_condition_screen.toString()));

                // Opens the in-app terms viewer with the page address and a localised title as
                // extras.
                startActivity(new Intent(getActivity(), TermsAndConditionsActivity.class)
                        .putExtra("extra_url", "http://static.vendor.example/legal/eula.html")
                        .putExtra("extra_title", getResources().getString(R.string.terms_conditions_title)));

            }
        };
        // The Terms span covers 12 characters from the first occurrence of "Terms", and the
        // Privacy span runs from the first "Privacy" to the end. The terms_wallet string must
        // contain both words with enough text after "Terms", or indexOf's -1 produces an invalid
        // span range.
        spannableString.setSpan(clickableSpan,text.indexOf("Terms"),(text.indexOf("Terms")+12), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),text.indexOf("Terms"),(text.indexOf("Terms")+12), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),text.indexOf("Privacy"),(text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View view) {

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.mobile_number_verification_screen.toString())
                        .setUiElementName(ButtonName.privacy_policy.toString())
                        .setDescription(UiAction.open_privacy_policy_screen.toString()));

                // Same as the terms handler, but logs the privacy element and opens the privacy
                // document.
                startActivity(new Intent(getActivity(), TermsAndConditionsActivity.class)
                        .putExtra("extra_url", "https://docs.vendor.example/legal/privacy-policy-v1.pdf")
                        .putExtra("extra_title", getResources().getString(R.string.privacy_policy_title)));
            }
        },text.indexOf("Privacy"),(text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsView.setText(spannableString);
        // LinkMovementMethod routes taps on the text to the clickable spans.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout countryLayoutView = (LinearLayout) view.findViewById(R.id.countryLayout);
        // Logs the tap before leaving for the country picker.
        countryLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.mobile_number_verification_screen.toString())
                        .setUiElementName(ButtonName.country_selection_view.toString())
                        .setDescription(UiAction.open_country_selection_screen.toString()));

                Intent intent = new Intent(getContext(), ChooseCountryCodeActivity.class);
                // Request code 111 is not checked on return, and onActivityResult accepts any
                // reply that carries data.
                startActivityForResult(intent, 111);
            }
        });

        countryCodeView = (TextView) view.findViewById(R.id.countryCodeTextView);
        countryIsoView = (TextView) view.findViewById(R.id.countryISOTextView);
        mobileNumberInput = (EditText) view.findViewById(R.id.mobileNoEditText);
        // Puts the cursor after any text the layout already holds.
        mobileNumberInput.setSelection(mobileNumberInput.getText().length());

        // set Send OTP button
        final Button sendOtpButton = (Button) view.findViewById(R.id.sendOtpButton);
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOtp();
            }
        });
        mobileNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // At four or more characters the button is enabled and faded in on every
                // keystroke. Below four it is disabled, fading only on the change from enabled.
                if (s.length() >= 4) {
                    sendOtpButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
                    sendOtpButton.setEnabled(true);

                    AppUtils.fadeAlpha(sendOtpButton, 0.7f, 1f, 500);
                } else {
                    sendOtpButton.setBackgroundResource(R.drawable.shape_rounded_disabled);
                    if (sendOtpButton.isEnabled()) {
                        AppUtils.fadeAlpha(sendOtpButton, 0.7f, 1f, 500);
                    }
                    sendOtpButton.setEnabled(false);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The Done key applies the same four-character minimum as the button, with a toast instead
        // of a disabled state.
        mobileNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (mobileNumberInput.getText().length() >= 4) {
                        sendOtp();
                    } else {
                        makeToast(R.string.enter_valid_mobile_no, 0).show();
                    }
                }
                // Returning false leaves the Done action to the default handling as well.
                return false;
            }
        });
        // check scenario
        if (getArguments() != null) {
            // Prefill sets the code, number and ISO, and the cursor is placed after setText so the
            // selection index falls within the new text.
            if(getArguments().containsKey("prefill-phone-number")) {
                PhoneNumberPrefill prefill = (PhoneNumberPrefill) getArguments()
                        .getSerializable("prefill-phone-number");

                //if prefilled number is avail
                if (prefill != null) {
                    countryCodeView.setText(prefill.getCountryCode());
                    mobileNumberInput.setText(prefill.getPhoneNumber());
                    mobileNumberInput.setSelection(mobileNumberInput.getText().length());
                    countryIsoView.setText(prefill.getCountryIso());
                }
            }
            // Defaults to false when the argument is absent.
            if(getArguments().containsKey("is-modify-phone-number-scenario"))
                isModifyScenario = getArguments().getBoolean("is-modify-phone-number-scenario");
            else
                isModifyScenario=false;
         }
    }

    /**
     * Formats the code and number together. A number the validator refuses clears the field and
     * reopens the keyboard. Otherwise the tap is logged and the number submitted.
     */
    private void sendOtp() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mobileNumberInput.getWindowToken(),0);
        }

        // All three values are trimmed, and the ISO text is only carried into the prefill, not
        // into formatting.
        String mobileNumber = mobileNumberInput.getText().toString().trim();
        String countryCode = countryCodeView.getText().toString().trim();
        String countryIso = countryIsoView.getText().toString().trim();

        try {
            // CountryCodeUtils may throw PhoneException here, which is handled below with an error
            // toast. Any other exception only clears and refocuses the field, without a message.
            String phone = CountryCodeUtils.formatPhoneNumber(getActivity(), countryCode, mobileNumber);
            // Clears the field and returns without calling the host, so a refused number never
            // reaches onPhoneNumberSubmitted.
            if (!AppUtils.isValidPhoneNumber(phone)) {
                mobileNumberInput.setText("");
                makeToast(getResources().getString(R.string.enter_valid_mobile_no), 0).show();

                if (imm != null) {
                    imm.showSoftInput(mobileNumberInput, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }

            // The analytics event carries the untrimmed field text as the mobile number parameter.
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.mobile_number_verification_screen.toString())
                    .setUiElementName(ButtonName.send_otp_button.toString())
                    .setDescription(UiAction.confirm_mobile_number_dailog.toString())
                    .addParam(EventBuilder.ParamKey.kh_user_mobile_number.toString(), mobileNumberInput.getText().toString()));

            // Passes the formatted number plus the raw trimmed code, number and ISO wrapped in a
            // PhoneNumberPrefill, the same type newInstance accepts for prefilling.
            callbacks.onPhoneNumberSubmitted(phone, new PhoneNumberPrefill(countryCode, mobileNumber, countryIso));

        } catch (PhoneException e) {
            makeToast(getResources().getString(R.string.error_msg), 0).show();
            mobileNumberInput.setText("");
            mobileNumberInput.requestFocus();
            if (imm != null) {
                imm.showSoftInput(mobileNumberInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            mobileNumberInput.setText("");
            mobileNumberInput.requestFocus();
            if (imm != null) {
                imm.showSoftInput(mobileNumberInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast, with a message naming the interface, if the host activity does not
            // implement VerificationCallback.
            callbacks = (VerificationCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "must implement the Interface " + VerificationCallback.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores request and result codes, and a null Intent leaves the views unchanged. The code
        // gets a "+" prefix, e.g. "44" shows "+44".
        if (data != null) {
            countryIsoView.setText(data.getStringExtra("selected_country_iso_code"));
            countryCodeView.setText("+"+data.getStringExtra("selected_country_code"));
        }
    }

}
