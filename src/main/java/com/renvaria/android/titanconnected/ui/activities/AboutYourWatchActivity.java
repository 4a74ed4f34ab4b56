/*
 * Shows a device information fragment in a single container. When that fragment requests its
 * action, a warranty web page replaces it and is added to the back stack. Back presses pop that
 * page first and only leave the activity when nothing is stacked.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

import unnamed.DeviceInfoFragment;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ScreenName;
import unnamed.WebViewFragment;

public class AboutYourWatchActivity extends CloveBaseActivity implements DeviceInfoFragment.ActionListener {
    private TextView titleView;
   private RelativeLayout container;
    @Override
    public String getScreenName() {
        return ScreenName.about_your_watch_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_your_watch);
        titleView = (TextView) findViewById(R.id.text_title);

        titleView.setText(getString(R.string.about_watch));
        container = (RelativeLayout) findViewById(R.id.container);
        // The first fragment is not added to the back stack, so it is the base that popBackStack
        // returns to.
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();


    }

    public void backClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Popping first returns from the warranty page to the device info fragment instead of
        // closing the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }

    @Override
    public void onActionRequested() {

        // The stored device agent is appended as a query parameter; when it is unset, the page
        // gets an empty value.
        String deviceAgent = (String) PreferenceUtils.getValue(this, CloveCommonPreferenceKey.DEVICE_AGENT, "");
        WebViewFragment webViewFragment = WebViewFragment.newInstance(getString(R.string.warranty_info),
              "http://static.vendor.example/app/warranty-v1.html?deviceAgent=" + deviceAgent);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,webViewFragment)
                .addToBackStack(WebViewFragment.class.getSimpleName()).commit();
    }
}
