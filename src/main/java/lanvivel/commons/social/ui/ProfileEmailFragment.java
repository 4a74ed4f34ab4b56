/*
 * Email step: validates the typed address, logs a tap event containing it, asks the host to move
 * on and saves the address in Prefs. Outside email sign-up mode the field is prefilled from saved
 * user data or the saved email, and a text watcher keeps Next enabled only while the field has
 * text. The host must be ProfileActivityWallet, which supplies both the up-button helper and the
 * navigation listener.
 */
package lanvivel.commons.social.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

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

public class ProfileEmailFragment extends CloveBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Prefilled address, used only to set the initial Next state; starts empty and keeps the last
     * loaded value because the host reuses this instance.
     */
    private String email = "";
    private OnFragmentInteractionListener mListener;
    private ProfileActivityWallet context;
    private String mParam1;
    private String mParam2;

    public static ProfileEmailFragment newInstance() {
        ProfileEmailFragment fragment = new ProfileEmailFragment();
        return fragment;
    }

    public ProfileEmailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }


    private void initViews(View view) {
        // Runs during view setup, so context must already have been set in onAttach.
        context.showBackButton();
        TextInputLayout emailTextInputLayout = (TextInputLayout) view.findViewById(R.id.emailTextInputLayout);
        final TextInputEditText emailEditText = (TextInputEditText) view.findViewById(R.id.emailEditText);
        final Button nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text shows the empty-email toast, text failing
                // AppUtils.isValidEmail shows the valid-email toast, and only a valid address with
                // a listener attached moves on.
                if (!emailEditText.getText().toString().isEmpty()) {
                    if (AppUtils.isValidEmail(emailEditText.getText().toString())) {
                        if (mListener != null) {

                            AppUtils.logEvent(LegacyEventType.kh_tap
                                            .toString(),
                                    EventBuilder.create()
                                            .setScreenName(ScreenName.profile_email_screen.toString())
                                            .setUiElementName(ButtonName.next_button
                                                    .toString()).setDescription(UiAction.open_gender_screen
                                            .toString())
                                            .addParam(EventBuilder.ParamKey.kh_email
                                                            .toString(),
                                                    emailEditText.getText().toString()));

                            // Navigation is requested before the address is saved; both happen
                            // within the same click.
                            mListener.onNavigate(ProfileActivityWallet.NEXT_BUTTON);
                            Prefs.saveUserEmail(context, emailEditText.getText().toString());
                        }
                    } else {
                        makeToast(getResources().getString(R.string.string_valid_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    makeToast(getResources().getString(R.string.string_empty_email), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Email sign-up mode starts blank; other modes prefer the user data's email id and fall
        // back to Prefs only when there is no user data.
        if (!Prefs.getLoginMode(context).equalsIgnoreCase("sign_up_mode_email")) {
            //Load values of Email field from saved user data
            UserDataModel userDataModel = Prefs.getUserData(context);
            if (userDataModel != null) {
                email = userDataModel.getEmailId();
                emailEditText.setText(email);
            } else {
                email = Prefs.getUserEmail(context);
                emailEditText.setText(email);
            }

        } else {
            //Email signup
            emailEditText.setText("");
        }
        // Needed because setText above ran before the watcher was added, so the watcher did not
        // see the prefilled text; with no prefill the button keeps its layout state.
        if (!AppUtils.isEmptyString(email)) {
            nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
            nextButton.setEnabled(true);
        }
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String name = charSequence.toString();
                // One character is enough to enable Next; full validation waits for the click.
                if (name.length() >= 1) {
                    nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.shape_rounded_disabled);
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ProfileActivityWallet for this cast; it also satisfies the listener
        // check below.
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
        mListener = null;
    }

}
