/*
 * Phone-number entry screen where the user types a country calling code and a local number,
 * accepts the terms, and submits. Edits to the code field drive updateCountryInfo, which shows
 * matching country names and a flag from CountryCodeUtils lookups. On submit,
 * CountryCodeUtils.formatPhoneNumber joins the two fields and isValidPhoneNumber checks the
 * result. A valid number goes to the host through VerificationCallback.onPhoneNumberSubmitted,
 * together with the raw inputs. Arguments select a prefill and a modify-number mode that pre-ticks
 * the terms box and hides it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.phonevalid.ui.PhoneValidationActivity;
import lanvivel.commons.phonevalid.ui.TermsAndConditionsActivity;

import java.util.ArrayList;

public class PhoneValidationFragment extends CloveBaseFragment {

    private final String TAG = PhoneValidationFragment.class.getSimpleName();
    private Button submitButton;
    private EditText phoneInput;
    private EditText isdCodeInput;
    private TextView countryCodeInfo;
    private TextView countryFlag;
    private CheckBox termsCheckBox;
    private TextView descriptionText;
    private TextView termsText;

    /**
     * Set from the "prefill-phone-number" argument; its code and number overwrite any SIM or owner
     * prefill.
     */
    private PhoneNumberPrefill prefillNumber = null;

    /**
     * The host activity, cast in onAttach; it receives the submitted number.
     */
    private VerificationCallback listener;

    /**
     * True when replacing an existing number. The terms UI is then hidden with its box already
     * checked, and the description switches to the new-number text.
     */
    private boolean isModifyScenario = false;




    /**
     * Attached to the country-code field, not the number field. Every completed edit reruns the
     * country lookup and the flag update.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCountryInfo(s.toString());
        }
    };


    public static PhoneValidationFragment newInstance(boolean isModifyScenario){
        Bundle arguments = new Bundle();
        // Both factories set arguments, and onCreateView relies on that when it reads this flag
        // without a null check.
        arguments.putBoolean("is-modify-phone-number-scenario",isModifyScenario);
        PhoneValidationFragment phoneValidationFragment = new PhoneValidationFragment();
        phoneValidationFragment.setArguments(arguments);
        return phoneValidationFragment;

    }


    public static PhoneValidationFragment newInstance(PhoneNumberPrefill phoneNumberPrefill,boolean isModifyScenario) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("prefill-phone-number", phoneNumberPrefill);
        arguments.putBoolean("is-modify-phone-number-scenario",isModifyScenario);
        PhoneValidationFragment phoneValidationFragment = new PhoneValidationFragment();
        phoneValidationFragment.setArguments(arguments);
        return phoneValidationFragment;
    }

    /**
     * Fails fast with a ClassCastException naming the host when it does not implement
     * VerificationCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (VerificationCallback) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException( activity.toString() + "must implement the Interface " +
                    VerificationCallback.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_validation, container , false);

        submitButton =  (Button) v.findViewById(R.id.phone_valid_submit);
        phoneInput =    (EditText) v.findViewById(R.id.phone_valid_editText);
        isdCodeInput =  (EditText) v.findViewById(R.id.phone_valid_isdcode);
        countryCodeInfo =(TextView) v.findViewById(R.id.phone_valid_countrycode_info);
        countryFlag =   (TextView) v.findViewById(R.id.country_flag);
        termsCheckBox = (CheckBox) v.findViewById(R.id.checkbox_terms);
        termsText = (TextView) v.findViewById(R.id.terms_textview);


        isModifyScenario = getArguments().getBoolean("is-modify-phone-number-scenario");
        //Pre-Selecting Terms if it is phone number modification scenario
        if (isModifyScenario){
            termsCheckBox.setChecked(true);
            termsCheckBox.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
        }


        // The clickable range runs from the first "Terms" in the string to its end, so the string
        // must contain that word. Tapping it opens TermsAndConditionsActivity.
        SpannableString spanned = new SpannableString(getString(R.string.social_sign_up_terms));
        spanned.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.ignoreCallback(AnalyticsEvent.TAP ,"T&C link" ,"C2_EnterPhone" ,"fragment");
                Intent intent = new Intent(getActivity() , TermsAndConditionsActivity.class) ;
                startActivity(intent);

            }
        } , getString(R.string.social_sign_up_terms).indexOf("Terms") , getString(R.string.social_sign_up_terms).length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;

        termsText.setText(spanned);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        descriptionText = (TextView) v.findViewById(R.id.phone_valid_description);
        // Casts the host to PhoneValidationActivity. For any application type other than the two
        // checked, the layout's description text is kept, and the modify-scenario text below
        // overrides either choice.
        if(((PhoneValidationActivity)getActivity()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE){
            descriptionText.setText(getString(R.string.phone_valid_desc));
        } else if(((PhoneValidationActivity)getActivity()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET){
            descriptionText.setText(getString(R.string.phone_valid_desc_clovenet));
        }

        //Customizing Description Text if it is a modify scenario
        if (isModifyScenario){
            descriptionText.setText(getString(R.string.register_with_new_number));
        }


        try {
            // Prefill order: the SIM number is used only if exactly 10 characters remain after
            // dropping its first two. Otherwise the owner's stored local number is used if it is
            // non-empty. Any exception here is printed and ignored.
            String simPhoneNumber = getLocalSimNumber();
            if (simPhoneNumber!=null && !simPhoneNumber.equals("") && simPhoneNumber.length() == 10 )
                phoneInput.setText(simPhoneNumber);
            else {
                String ownerNumber = UserSession.getInstance().getOwnerInfo().getLocalPhoneNumber();
                if (ownerNumber!=null && !ownerNumber.equals(""))
                    phoneInput.setText(ownerNumber);
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        // Removing before adding keeps at most one copy of this watcher on the field.
        isdCodeInput.removeTextChangedListener(phoneTextWatcher);
        isdCodeInput.addTextChangedListener(phoneTextWatcher);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.ignoreCallback(AnalyticsEvent.TAP ,"Phone_Submit" ,"C2_EnterPhone" ,"fragment");
                submitPhoneNumber();
            }
        });


        // Runs after the watcher is attached, so setting a prefilled code also updates the country
        // info and flag. The prefilled number replaces any SIM or owner number set above.
        if(getArguments() != null) {
            Bundle arguments = getArguments();
            if(arguments.containsKey("prefill-phone-number")) {
                prefillNumber = (PhoneNumberPrefill) arguments.getSerializable("prefill-phone-number");
                if(prefillNumber != null) {
                    isdCodeInput.setText(prefillNumber.getCountryCode());
                    phoneInput.setText(prefillNumber.getPhoneNumber());
                }
            }

            // Repeats the earlier read of the same flag, defaulting to false when the key is
            // absent.
            if (arguments.containsKey("is-modify-phone-number-scenario")) {
                isModifyScenario = arguments.getBoolean("is-modify-phone-number-scenario");
            } else {
                isModifyScenario = false;
            }
        }

        return v;
    }

    private void submitPhoneNumber(){
        String phoneNumber = phoneInput.getText().toString();
        String isdCode = isdCodeInput.getText().toString();
        // Checks run in order: raw length over 15 (spaces included), then the terms box. Either
        // failure stops with a toast and leaves the input as typed.
        if (phoneNumber.length() > 15) {
            showToast(getString(R.string.max_didgits_allowed)+"15");
            phoneInput.requestFocus();
            return;
        }
        if(!termsCheckBox.isChecked()){
            showToast(getString(R.string.please_agree_terms));
            return ;
        }


        try {
            // Only strips whitespace and concatenates, so code "+44" and number "7700 900123" give
            // "+447700900123". The validation below needs a leading '+', which has to come from
            // the typed text.
            String formattedNumber = CountryCodeUtils.formatPhoneNumber(getActivity(), isdCode, phoneNumber);
            if(isValidPhoneNumber(formattedNumber)) {
                // Passes the raw, unformatted inputs, with an empty third value, alongside the
                // formatted number.
                listener.onPhoneNumberSubmitted(formattedNumber, new PhoneNumberPrefill(isdCode, phoneNumber, ""));
            }
            else{
                showToast(String.format(getString(R.string.invalid_phone_number),formattedNumber));
                phoneInput.setText("");
                phoneInput.requestFocus();
            }
        } catch(PhoneException pe) {
            // A PhoneException shows its description; any other exception clears the field without
            // a message.
            showToast(pe.getDescription());
            phoneInput.setText("");
            phoneInput.requestFocus();
        } catch(Exception e){
            phoneInput.setText("");
            phoneInput.requestFocus();
        }
    }

    /**
     * Requires a '+', a first digit from 1 to 9, and 8 to 15 digits in total, so "+14155550100"
     * (11 digits) passes and "+0123456789" fails. A number starting "+91" must also be +91
     * followed by exactly ten digits beginning 7, 8 or 9, so "+919876543210" passes and
     * "+916876543210" fails.
     */
    public static boolean isValidPhoneNumber(String number) {
        // NULL & EMPTY check
        if (number == null || number.trim().isEmpty())
            return false;

        String trimmedNumber = number.trim();

        // India_Specific
        if (trimmedNumber.startsWith("+91"))
            if (!trimmedNumber.matches("\\+91[7-9][0-9]{9}"))
                return false;
        if(trimmedNumber.matches("^\\+[1-9]([0-9]){6,13}[0-9]$"))
            return true;
        return false;
    }

    private void showToast(String s){
        makeToast(s , Toast.LENGTH_LONG).show();
    }


    /**
     * Called on every edit of the code field. With no matching country it shows the not-recognized
     * message; one or more matches are listed after "Country code", joined by commas. The flag
     * part then sets the first UN code as text and a drawable named after a lowercased second
     * field.
     */
    private void updateCountryInfo(String isdCode){
        ArrayList<String> countryNames = CountryCodeUtils.getCountryNamesForIsd(getActivity(), isdCode);
        if(countryNames.isEmpty()){
            countryCodeInfo.setText(String.format(getString(R.string.country_not_recognized), isdCode.trim()));
            countryCodeInfo.setVisibility(View.VISIBLE);
        } else if(countryNames.size() == 1){
            countryCodeInfo.setText("Country code " + isdCode + " - " + countryNames.get(0));
            countryCodeInfo.setVisibility(View.VISIBLE);
        } else {
            countryCodeInfo.setText("Country code " + isdCode + " - " + TextUtils.join(",", countryNames));
            countryCodeInfo.setVisibility(View.VISIBLE);
        }

        ArrayList<String> isoCodes = CountryCodeUtils.getIsdCodesForIso(getActivity(), isdCode);

        // No matching entry clears both the flag text and the drawable; the names text above
        // already shows the not-recognized message.
        if(isoCodes.isEmpty()){
            countryFlag.setText("");
            countryFlag.setCompoundDrawables(null, null, null, null);
        } else {
            // For code "1" the drawable comes from the third matching entry, otherwise from the
            // first. Fewer than three entries for "1", or no UN code for a matched code, throws
            // inside this try. The fallback clears the flag and shows the not-recognized message.
            try {
                countryFlag.setText(CountryCodeUtils.getUnCodesForIsd(getActivity(), isdCode).get(0));
                Drawable drawable = CountryCodeUtils.getFlagDrawable(getActivity(), isoCodes.get(isdCode.equals("1") ? 2 : 0).toLowerCase());
                countryFlag.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }catch (Exception e){
                e.printStackTrace();
                countryFlag.setText("");
                countryFlag.setCompoundDrawables(null, null, null, null);
                countryCodeInfo.setText(String.format(getString(R.string.country_not_recognized), isdCode.trim()));
                countryCodeInfo.setVisibility(View.VISIBLE);

            }

        }

    }

    private String getSimPhoneNumber() {
        // getLine1Number may return null, and it can throw without phone-state permission. Such an
        // exception propagates to the catch around the prefill in onCreateView.
        TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getLine1Number();
    }

    private String getLocalSimNumber(){
        String simPhoneNumber = getSimPhoneNumber();
        // Drops the first two characters, so a 12-character line number yields the 10 characters
        // the prefill accepts. Two characters or fewer give null.
        return (simPhoneNumber!=null && simPhoneNumber.length() > 2) ? simPhoneNumber.substring(2):null;
    }
}
