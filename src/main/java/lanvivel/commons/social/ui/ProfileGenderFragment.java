/*
 * Gender step: two image choices swap between solid and hollow icons, record the choice in gender,
 * selectedGender and Prefs, and enable Next. On each view build the gender is reloaded from saved
 * user data or Prefs, normalised to the male or female label and saved back. The shown selection
 * comes from selectedGender when set, otherwise from the loaded value. Next logs a tap event with
 * the gender and asks the host to advance.
 */
package lanvivel.commons.social.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import android.support.v4.content.ContextCompat;

public class ProfileGenderFragment extends CloveBaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Value that Next checks and logs; reloaded from saved data in every initViews, then
     * overwritten by taps.
     */
    private String gender;

    private OnFragmentInteractionListener mListener;
    /**
     * Last tapped label; kept across view rebuilds since the host reuses this instance, and it
     * takes priority over the reloaded value for display.
     */
    private String selectedGender;
    private ProfileActivityWallet context;
    private String mParam1;
    private String mParam2;

    public static ProfileGenderFragment newInstance() {
        ProfileGenderFragment fragment = new ProfileGenderFragment();
        return fragment;
    }

    public ProfileGenderFragment() {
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
        return inflater.inflate(R.layout.fragment_profile_gender, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        context.showBackButton();
    }

    /**
     * Init views in fragment
     *
     * @param view
     */
    private void initViews(View view) {
        final Button nextButton = (Button) view.findViewById(R.id.nextButton);
        //Load values of Gender field from saved user data
        UserDataModel userDataModel = Prefs.getUserData(context);
        // Saved user data takes precedence over the separately saved gender.
        if (userDataModel != null) {
            gender = userDataModel.getGender();
        } else {
            gender = Prefs.getUserGender(context);
        }
        // Resource labels; these exact strings are what a tap saves and what Next then logs.
        final String male = getResources().getString(R.string.string_male);
        final String female = getResources().getString(R.string.string_female);
        /**
         Initialize male and female imageViews.
         Implement click events on these imageViews.
         Selected imageview will be displayed as coloured.
         */
        final TextView maleTextView = (TextView) view.findViewById(R.id.maleTextView);
        final TextView femaleTextView = (TextView) view.findViewById(R.id.femaleTextView);

        final ImageView femaleImageView = (ImageView) view.findViewById(R.id.femaleImageView);
        final ImageView maleImageView = (ImageView) view.findViewById(R.id.maleImageView);
        // Each tap saves at once, so Prefs holds the choice even if Next is never pressed.
        maleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = male;
                Prefs.saveUserGender(context, male);
                maleImageView.setImageResource(R.drawable.gender_male_solid);
                femaleImageView.setImageResource(R.drawable.gender_female_hollow);
                maleTextView.setTextColor(ContextCompat.getColor(context, R.color.wallet_dark_blue));
                femaleTextView.setTextColor(ContextCompat.getColor(context, R.color.wallet_grey_1));
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
                selectedGender = male;
            }
        });
        femaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = female;
                Prefs.saveUserGender(context, female);
                maleImageView.setImageResource(R.drawable.gender_male_hollow);
                femaleImageView.setImageResource(R.drawable.gender_female_solid);
                maleTextView.setTextColor(ContextCompat.getColor(context, R.color.wallet_grey_1));
                femaleTextView.setTextColor(ContextCompat.getColor(context, R.color.wallet_dark_blue));
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
                selectedGender = female;

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener Next shows a generic error toast; with one, an empty gender
                // shows the empty-gender toast instead of advancing.
                if (mListener != null) {
                    if ((gender != null && !AppUtils.isEmptyString(gender))) {

                        AppUtils.logEvent(LegacyEventType.kh_tap
                                        .toString(),
                                EventBuilder.create()
                                        .setScreenName(ScreenName.profile_gender_screen.toString())
                                        .setUiElementName(ButtonName.next_button.toString()).setDescription(UiAction.open_dob_screen.toString())
                                        .addParam(EventBuilder.ParamKey.kh_gender.toString(), gender));

                        mListener.onNavigate(ProfileActivityWallet.NEXT_BUTTON);
                    } else {
                        makeToast(getString(R.string.empty_gender), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    makeToast(getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //If a value is available, save it as male or female
        if (!AppUtils.isEmptyString(gender)) {
            // Any non-empty value that is neither "M" nor the male label, ignoring case, is stored
            // as female: "m" becomes the male label, while "F" or any other text becomes the
            // female label.
            if (gender.equalsIgnoreCase("M") || gender.equalsIgnoreCase(male)) {
                Prefs.saveUserGender(context, male);
            } else {
                Prefs.saveUserGender(context, female);
            }
        }

        //If a gender was already selected or saved, show that selection
        final String shownGender = !AppUtils.isEmptyString(selectedGender) ? selectedGender : gender;
        // Display prefers selectedGender, so after a rebuild it can show a different choice from
        // the reloaded gender that Next logs; the Prefs value is rewritten to match what is shown.
        if (!AppUtils.isEmptyString(shownGender)) {
            if (shownGender.equalsIgnoreCase("M") || shownGender.equalsIgnoreCase(male)) {
                maleImageView.setImageResource(R.drawable.gender_male_solid);
                femaleImageView.setImageResource(R.drawable.gender_female_hollow);
                maleTextView.setTextColor(ContextCompat.getColor(context, R.color.wallet_dark_blue));
                femaleTextView.setTextColor(ContextCompat.getColor(context, R.color.wallet_grey_1));
                Prefs.saveUserGender(context, male);
            } else {
                maleImageView.setImageResource(R.drawable.gender_male_hollow);
                femaleImageView.setImageResource(R.drawable.gender_female_solid);
                maleTextView.setTextColor(ContextCompat.getColor(context, R.color.wallet_grey_1));
                femaleTextView.setTextColor(ContextCompat.getColor(context, R.color.wallet_dark_blue));
                Prefs.saveUserGender(context, female);
            }
            // Any shown selection enables Next; with nothing loaded or tapped it stays disabled.
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.shape_rounded_disabled);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ProfileActivityWallet, which context is later used as for Prefs and
        // colours.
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
