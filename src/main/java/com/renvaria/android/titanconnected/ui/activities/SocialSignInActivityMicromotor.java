/*
 * Hosts the social sign-in screen: onCreate sets the layout, records the class name in a static
 * field and, only on first creation, places a new SocialSignUpFragment in the signin_main_ll
 * container.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

import unnamed.ScreenName;
import unnamed.SocialSignUpFragment;

public class SocialSignInActivityMicromotor  extends CloveBaseActivity {

    /**
     * Static, so every instance shares it; onCreate sets it to this class's simple name.
     */
    private static String activityName = "";

    @Override
    public String getScreenName() {
        return ScreenName.social_login_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_sign_in_dashboard);
        activityName = getClass().getSimpleName();
        // Skipped on recreation because the fragment manager restores the fragment already in the
        // container, and replacing it would throw that restored instance away.
        if (savedInstanceState == null) {
            showSocialLoginFragment();
        }
    }


    /**
     * Shows {@link SocialSignUpFragment} fragment.
     */
    private void showSocialLoginFragment() {
        SocialSignUpFragment signUpFragment = SocialSignUpFragment.newInstance();
        // Runs from onCreate only when savedInstanceState is null.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.signin_main_ll, signUpFragment)
                .commit();
    }
}
