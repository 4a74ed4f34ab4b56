/*
 * Shows the troubleshooting page in a WebViewFragment. The page address carries the stored device
 * agent, or a fixed fallback string when none is stored.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renvaria.android.titanconnected.R;

import unnamed.AppUtils;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.WebViewFragment;

public class TroubleshootActivityUpdated extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot_updated);
        loadTroubleshootPage();
    }

    private void loadTroubleshootPage() {
        String deviceAgent = PreferenceUtils.getValue(TroubleshootActivityUpdated.this,
                CloveCommonPreferenceKey.DEVICE_AGENT, "");

        String url = "https://static.example/watch-app/troubleshoot-v1.html?deviceAgent=" +
                (AppUtils.isEmptyString(deviceAgent) ? "1;Titan_1785;" : deviceAgent);
        // replace rather than add means that when the activity is recreated, the new fragment
        // takes the place of any fragment in content_framework instead of stacking on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_framework,
                WebViewFragment.newInstance(getString(R.string.lable_need_help), url)).commit();
    }

    /**
     * Public with a View parameter, the shape a layout onClick handler needs. Back handling is
     * delegated to the activity.
     */
    public void backClicked(View view) {
        onBackPressed();
    }

}
