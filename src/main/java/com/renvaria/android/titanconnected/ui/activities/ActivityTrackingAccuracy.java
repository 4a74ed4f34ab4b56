/*
 * Displays a tracking accuracy web page in a fragment, built with the stored device agent as a
 * query parameter; the back button handler only delegates to onBackPressed.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renvaria.android.titanconnected.R;

import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.WebViewFragment;

public class ActivityTrackingAccuracy extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_accuracy_notes);

        showAccuracyNote();
    }

    private void showAccuracyNote() {

        String deviceAgent = (String) PreferenceUtils.getValue(this, CloveCommonPreferenceKey.DEVICE_AGENT, "");
        WebViewFragment webViewFragment = WebViewFragment.newInstance(getString(R.string.tracking_accuracy),
                "http://static.vendor.example/app/accuracy-note-v1.html?deviceAgent=" + deviceAgent);
        // No back stack entry is added, so back closes the activity directly.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, webViewFragment).commit();

    }

    public void backClicked(View view) {
        onBackPressed();
    }
}
