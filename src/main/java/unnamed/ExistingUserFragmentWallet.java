/*
 * Welcome screen for a returning user in the wallet phone-validation flow. It reads the stored
 * user from Prefs to personalise the continue button and load the profile picture, then hands
 * control to the host activity. Continue calls submitProfileUpdate(true), and the other button
 * asks for confirmation before calling removeUser with the stored id and mobile number. The host
 * is captured in onAttach, which runs before onViewCreated uses it, and a delayed fade-in is
 * cancelled in onDestroyView.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.phonevalid.ui.PhoneValidationActivityWallet;

public class ExistingUserFragmentWallet extends CloveBaseFragment {

    private static final String TAG = "ug" ;

    public static  ExistingUserFragmentWallet newInstance(){

        return  new ExistingUserFragmentWallet() ;
    }

    /**
     * Bound to the thread that constructs the fragment and used only for the delayed fade-in;
     * onDestroyView clears it.
     */
    private Handler handler = new Handler() ;
    private PhoneValidationActivityWallet activity ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_existing_user , container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final ImageView profilePic = (ImageView) view.findViewById(R.id.profilePicImageView);
        final TextView welcomeMessage = (TextView) view.findViewById(R.id.welcomeTextView) ;


        final Button signInButton = (Button) view.findViewById(R.id.signUpExistingIdBtn) ;
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.existing_user_screen.toString()).setUiElementName(ButtonName.continue_button.toString()).setDescription(UiAction.open_pair_wallet_screen.toString()));
                // Called whether or not stored user data exists.
                activity.submitProfileUpdate(true);
            }
        });

        // May be null. In that case the button keeps its layout text, no picture is loaded, and
        // the new-user button does nothing when tapped.
        final UserDataModel userData = Prefs.getUserData(activity) ;

        if(userData!=null){
            String name = userData.getName();
            String profilePicUrl = userData.getDpUrl();

            try {
                // Uses the first space-separated token of the name as the first name. A null name
                // throws here, the exception is only printed, and the button keeps its previous
                // text.
                String[] split = name.split(" ");
                String firstName = split[0];
                signInButton.setText(getResources().getString(R.string.continue_as_string)+" "+firstName);
            }catch (Exception e){
                e.printStackTrace();
            }

            ImageLoader.load(activity,
                    profilePic, profilePicUrl);
        }



        final Button newUserButton = (Button) view.findViewById(R.id.signUpNewIdBtn) ;
        newUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userData!=null) {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.existing_user_screen.toString()).setUiElementName(ButtonName.sign_up_button.toString()).setDescription(UiAction.open_pair_wallet_screen.toString()));
                    showConfirmDialog();
                }
            }

            // Builds a new dialog on each tap. The positive choice dismisses it and removes the
            // stored user through the activity; the negative choice only dismisses.
            private void showConfirmDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.removing_user_profile));
                builder.setMessage(getString(R.string.removing_user_profile_message));

                String positiveText = getString(R.string.continue_caps);
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // positive button logic
                                dialog.dismiss();
                               activity.removeUser(userData.getId(),userData.getMobileNumber());


                            }
                        });

                String negativeText = getResources().getString(R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // negative button logic
                                dialog.dismiss();
                            }
                        });

                AlertDialog dialog = builder.create();
                // display dialog
                if (!activity.isFinishing())
                    dialog.show();
            }


        });


        // Runs the three fadeAlpha calls 3000 ms after the view is created. If the view is
        // destroyed first, onDestroyView removes this pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                AppUtils.fadeAlpha(welcomeMessage , 0 , 1 , 1000 ) ;
                AppUtils.fadeAlpha(signInButton , 0 , 1 , 1000 ) ;
                AppUtils.fadeAlpha(newUserButton , 0 , 1 , 1000 ) ;

            }
        },3000) ;




    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a PhoneValidationActivityWallet. Both click
        // handlers and the dialog depend on this reference.
        activity = (PhoneValidationActivityWallet) context ;
    }

    @Override
    public void onDestroyView() {
        // The null token removes every pending callback, so the fade never touches views of a
        // destroyed layout.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }




}
