/*
 * Shows the device features fragment from DeviceServiceUtils. Back handling depends on the
 * "watch_features_activity_source" extra. When the extra names the splash class, the press is
 * ignored, so the user cannot leave that step with back. Any other source, an empty value or a
 * missing intent lets back proceed and closes the screen.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renvaria.android.titanconnected.R;

import unnamed.AppUtils;
import unnamed.DeviceServiceUtils;

public class WatchFeaturesActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_features);
        DeviceServiceUtils.showDeviceFragment(this, getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // If intent is null then just finish this flow and return
        if (intent != null) {
            String sourceActivity = intent.getStringExtra("watch_features_activity_source");
            if (!AppUtils.isEmptyString(sourceActivity)) {
                // The splash's TAG equals its simple name, so the same string matches whether it
                // was passed as TAG or as the class name.
                if (sourceActivity.equalsIgnoreCase(SplashActivityMicromotor.class.getSimpleName())) {
                    // back is ignored when opened from the splash flow
                } else if (sourceActivity.equalsIgnoreCase(WatchFeaturesActivity.class.getSimpleName())) {
                    super.onBackPressed();
                    finish();
                }
                else{
                    super.onBackPressed();
                    finish();
                }
            } else {
                super.onBackPressed();
                finish();
            }

        } else {
            super.onBackPressed();
            finish();
        }
    }
}
