/*
 * Collects the user's display name as one step of a profile flow hosted by ProfileActivityWallet.
 * When the view is created, the name field is prefilled from stored user data, except in email
 * sign-up mode, where it starts empty. A text watcher switches the next button between enabled and
 * disabled styles. A click with a non-blank name logs a tap event, asks the host listener to
 * navigate and then stores the name in Prefs. onAttach must have run before onViewCreated, because
 * setupNameInput reads Prefs through the host context.
 */
package lanvivel.commons.social.ui;

import android.content.Context;

import lanvivel.commons.CloveBaseActivity;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lanvivel.commons.model.server.UserDataModel;

import unnamed.AppUtils;
import unnamed.CloveBaseFragment;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.R;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;

public class ProfileNameFragment extends CloveBaseFragment {
    private ProfileActivityWallet context;
    private String mParam1;
    private String mParam2;
    private String name;
    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static ProfileNameFragment newInstance() {
        ProfileNameFragment fragment = new ProfileNameFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_name, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupNameInput(view);
        // Uses the host captured in onAttach, so this step shows no up button.
        context.hideUpButton();

    }

    private void setupNameInput(View view) {
        final TextInputEditText nameInputEditText = (TextInputEditText) view.findViewById(R.id.nameEditText);
        // Any login mode other than email sign-up is treated as having a known name to prefill.
        if (!Prefs.getLoginMode(context).equalsIgnoreCase("sign_up_mode_email")) {

            // Stored server user data wins over the separately saved profile name; the chosen
            // value is also kept in the name field for the initial button state below.
            UserDataModel userDataModel = Prefs.getUserData(context);
            if (userDataModel != null) {
                name = userDataModel.getName();
                nameInputEditText.setText(name);
            } else {
                name = Prefs.getUserProfileName(context);
                nameInputEditText.setText(name);
            }
        } else {
            // Email sign-up starts with an empty field and leaves the name field unset.
            nameInputEditText.setText("");
        }
        try {
            // Puts the cursor after the prefilled text; any exception here is only printed, so
            // setup continues.
            nameInputEditText.setSelection(nameInputEditText.getText().length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        view.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a whitespace-only name shows the empty-name toast, even though
                // the watcher below has already enabled the button for it.
                if (!nameInputEditText.getText().toString().trim().isEmpty()) {
                    if (mListener != null) {
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.profile_name_screen.toString())
                                .setUiElementName(ButtonName.next_button.toString()).setDescription(UiAction.open_email_screen.toString())
                                .addParam(EventBuilder.ParamKey.kh_name.toString(), nameInputEditText.getText().toString()));
                        // Navigation to step 1 is requested before the name is saved to Prefs, and
                        // nothing happens when no listener is attached.
                        mListener.onNavigate(1);
                        Prefs.saveUserProfileName(context, nameInputEditText.getText().toString());

                    }
                } else {
                    CloveBaseActivity.makeCloveToast(getActivity(), getResources().getString(R.string.string_empty_name), 0).show();
                }
            }
        });
        final Button nextButton = (Button) view.findViewById(R.id.nextButton);
        // A prefilled name enables the button immediately; otherwise its initial state comes from
        // the layout until the user types.
        if (!AppUtils.isEmptyString(name)) {
            nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
            nextButton.setEnabled(true);
        }
        nameInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text, including spaces, enables the button; clearing the field
                // disables it again.
                if (s.length() >= 1) {
                    nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.shape_rounded_disabled);
                    nextButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to ProfileActivityWallet before the listener check, so a host of
        // another type fails with a ClassCastException rather than the RuntimeException below.
        this.context = (ProfileActivityWallet) context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener after detach makes a late click skip the event and navigation.
        mListener = null;
    }

}
