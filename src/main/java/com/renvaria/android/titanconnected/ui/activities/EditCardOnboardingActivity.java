/*
 * Shows a fixed onboarding layout for editing cards with no behaviour of its own, and returns null
 * as its screen name.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

public class EditCardOnboardingActivity extends CloveBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cardonboarding);
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
