/*
 * Shows a returning user's stored name and photo and offers two paths: continue with that account,
 * or sign out after a confirmation dialog. The host activity is captured in onAttach. It is then
 * used to read the stored user data in onViewCreated and to receive the continue call
 * (submitProfileUpdate) and the sign-out call (removeUser). userData is read once when the view is
 * created and is then shared by the sign-out button and its dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.model.server.UserDataModel;

import com.renvaria.android.titanconnected.ui.activities.PhoneValidationActivityMicromotor;

public class ExistingUserFragment extends CloveBaseFragment {

    private static final String TAG = "ajp";
    /**
     * Set in onAttach, which runs before onViewCreated, so it is available when the user data is
     * read; the cast throws if the host is any other activity type.
     */
    private PhoneValidationActivityMicromotor activity;
    private AlertDialog alertDialog;
    /**
     * Null when nothing is stored; the name, the photo and the sign-out action are then all
     * skipped.
     */
    private UserDataModel userData;

    public static ExistingUserFragment newInstance() {
        return new ExistingUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_existing_user_mm, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView nameTextView = view.findViewById(R.id.name_text_view);
        ImageView profileImageView = view.findViewById(R.id.profile_image);
        Button continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is logged before control passes to the host activity.
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.existing_user_screen.toString())
                        .setUiElementName(ButtonName.continue_button.toString())
                        .setDescription(UiAction.open_pair_wallet_screen.toString()));
                activity.submitProfileUpdate(true);
            }
        });
        userData = Prefs.getUserData(activity);
        if (userData != null) {
            String name = userData.getName();
            String photoURL = userData.getDpUrl();
            try {
                // Splits on single spaces. "sam lee" gives ["sam", "lee"], so the button reads the
                // continue_with string plus " sam" and the name view shows "Sam Lee". A one-word
                // name sets the button text, then words[1] throws and the name view keeps its
                // layout text. A null name throws at once; a leading space leaves words[0] empty,
                // so substring(0, 1) throws. Each of these is only logged by the catch.
                final String words[] = name.split(" ");
                continueButton.setText(getResources().getString(R.string.continue_with) + " " + words[0]);
                final String firstName = words[0];
                final String lastName = words[1];
                final String capitalizedFirstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
                final String capitalizedLastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
                nameTextView.setText(capitalizedFirstName + " " + capitalizedLastName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits outside the try, so the photo still loads when the name cannot be parsed.
            ImageLoader.load(activity, profileImageView, photoURL);
        }
        Button signUpButton = view.findViewById(R.id.another_sign_in_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without stored user data the tap does nothing, since removeUser needs the user's
                // id and mobile number.
                if (userData != null) {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.existing_user_screen.toString())
                            .setUiElementName(ButtonName.sign_up_button.toString())
                            .setDescription(UiAction.open_pair_wallet_screen.toString()));
                    showSignUpDialog();
                }
            }

            // Builds a sign-out confirmation. OK dismisses the dialog and asks the host to remove
            // the user by id and mobile number; Cancel only dismisses.
            private void showSignUpDialog() {
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.sign_out));
                    builder.setMessage(getString(R.string.signout_message));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.removeUser(userData.getId(), userData.getMobileNumber());
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    // Showing a dialog on a finishing activity can fail with a window error, so it
                    // is skipped then; any exception while building or showing ends in a short
                    // failure toast.
                    if (!activity.isFinishing()) {
                        alertDialog.show();
                    }

                } catch (Exception e) {
                    makeToast(getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhoneValidationActivityMicromotor) context;
    }

    View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!activity.isFinishing()) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        activity.removeUser(userData.getId(), userData.getMobileNumber());
                    }
                }
            }
        }
    };
}
