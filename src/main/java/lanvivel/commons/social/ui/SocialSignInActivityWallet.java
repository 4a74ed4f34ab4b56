/*
 * Hosts the wallet social sign-in screen. It inflates a layout with a fragment container and
 * places a new SocialSignInFragmentWallet in it only on a fresh start.
 */
package lanvivel.commons.social.ui;

import android.os.Bundle;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;
import unnamed.ScreenName;

/**
 * This is an activity for handling Sign In using Social Logins like Facebook and Google Plus
 */
public class SocialSignInActivityWallet extends CloveBaseActivity
{

    private static String TAG = "";

    @Override
    public String getScreenName() {
        return ScreenName.social_login_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_sign_in);
        TAG = this.getClass().getSimpleName();


        // After recreation the fragment manager restores the existing fragment, so it is not
        // replaced with a second one.
        if (savedInstanceState == null) {
            showLoginFragment();
        }
    }

    private void showLoginFragment()
    {
        SocialSignInFragmentWallet fragment = SocialSignInFragmentWallet.newInstance();
        // replace puts the fragment in R.id.fragmentContainer in place of anything already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
