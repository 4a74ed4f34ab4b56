/*
 * Hosts the watch selection flow in frame_search. It first shows WatchSelectorFragment, and
 * showFragmentForDevice then swaps in a colour fragment chosen by the device model stored in
 * AppPreferences. That model must be saved before showFragmentForDevice is called.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

import unnamed.AppPreferences;
import unnamed.DeviceModel;
import unnamed.ScreenName;
import unnamed.WatchColorBlueWhiteFragment;
import unnamed.WatchColorFragment;
import unnamed.WatchColorRedWhiteFragment;
import unnamed.WatchColorThreeFragment;
import unnamed.WatchSelectorFragment;

public class WatchSelectorActivityMicromotor extends CloveBaseActivity {

    @Override
    public String getScreenName() {
        return ScreenName.pick_your_watch_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watch_selector);

        // On recreation the fragment manager restores the fragment already in frame_search, so the
        // list is added only on a fresh start. Adding it again would replace whatever screen the
        // user had reached.
        if (savedInstanceState == null) {
            showSelectorList();
        }
    }

    public void showSelectorList() {

        WatchSelectorFragment watchPairFragment = WatchSelectorFragment.getInstance();
        // A plain commit is used, so this expects to run while the activity state is not yet
        // saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_search, watchPairFragment)
                .commit();

    }

    public void showFragmentForDevice() {
        // The switch covers MEIZU, SS01, MM01 and MM02, and any other model leaves frame_search
        // unchanged. A null model makes the enum switch throw a NullPointerException.
        DeviceModel deviceModel = AppPreferences.getInstance(this).getSelectedDeviceModel();
        switch (deviceModel) {
            case MEIZU:
                WatchColorBlueWhiteFragment watchColorBlueWhiteFragment = WatchColorBlueWhiteFragment.getInstance();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_search, watchColorBlueWhiteFragment)
                        .commit();
                break;

            case SS01:
                WatchColorFragment watchColorFragment = WatchColorFragment.getInstance();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_search, watchColorFragment)
                        .commit();
                break;
            case MM01:
                WatchColorRedWhiteFragment watchColorRedWhiteFragment = WatchColorRedWhiteFragment.getInstance();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_search, watchColorRedWhiteFragment)
                        .commit();
                break;
            case MM02:
                WatchColorThreeFragment watchColorThreeFragment = WatchColorThreeFragment.getInstance();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_search, watchColorThreeFragment)
                        .commit();
                break;
        }
    }

}
