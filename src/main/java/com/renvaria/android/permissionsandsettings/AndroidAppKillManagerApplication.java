/*
 * Initializes the shared DeviceSettingsManager singleton with the application context when the
 * process starts, before the framework's own onCreate runs.
 */
package com.renvaria.android.permissionsandsettings;

import android.app.Application;

import unnamed.DeviceSettingsManager;

public class AndroidAppKillManagerApplication extends Application {

    @Override
    public void onCreate() {
        DeviceSettingsManager.getInstance(getApplicationContext()).initialize();
        super.onCreate();
    }
}
