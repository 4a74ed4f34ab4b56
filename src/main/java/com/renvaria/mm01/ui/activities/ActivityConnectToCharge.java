package com.renvaria.mm01.ui.activities;

import android.os.Bundle;
import android.view.View;

import lanvivel.commons.CloveBaseActivity;

import unnamed.AppResources2;

/**
 * Shows the connect-to-charge layout. Its OK button only closes the screen and takes no other
 * action.
 */
public class ActivityConnectToCharge extends CloveBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources2.layout.activity_connect_to_charge);
        findViewById(AppResources2.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
