/*
 * Sets up the application process. onCreate forces English, restarts the Bluetooth handler service
 * for the selected watch model, then initialises analytics, SDK and app singletons and creates
 * WatchManager when a model is chosen. The class also registers itself for activity lifecycle
 * callbacks and counts resumes, pauses and stops. Each stop reschedules a two-minute check that
 * posts AppWentBackground on the default EventBus once pauses have caught up with resumes.
 */
package com.renvaria.android.titanconnected.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import lanvivel.commons.model.entities.AppWentBackground;

import com.app.meizuapp.MeizuApplication;
import com.app.meizuapp.bluetooth.MeizuBluetoothHandlerService;
import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerService;
import com.renvaria.mm02.bluetooth.MM02BluetoothHandlerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import renvaria.com.ss01.bluetooth.SS01BluetoothHandlerService;

import java.util.Locale;

import unnamed.AnalyticsManager;
import unnamed.AppContext;
import org.greenrobot.eventbus.EventBus;
import unnamed.AppInitializer;
import unnamed.AppPreferences;
import unnamed.Mm02Preferences;
import unnamed.AppSetup;
import unnamed.AppUtils;
import unnamed.DeviceModel;
import unnamed.LocaleHelper;
import unnamed.PreferenceStore;
import unnamed.PreferencesManager;
import unnamed.ThirdPartySdk;
import unnamed.WatchManager;

public class TitanConnectedApplication extends MeizuApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate only after initDataSources has run, so it is still null while the data
     * sources start.
     */
    private static TitanConnectedApplication instance;

    /**
     * These counts cover all activities for the life of the process and are never reset;
     * backgroundCheck compares pausedCount with resumedCount.
     */
    int resumedCount;
    int pausedCount;
    int stoppedCount;


    @Override
    public void onCreate() {
        super.onCreate();

        //To change application language to ENGLISH
        LocaleHelper.updateLocale(TitanConnectedApplication.this, Locale.ENGLISH.getLanguage());

        // Runs before instance, AppContext and the other initialisers below are set up, and it
        // uses only the preference singletons and AppUtils.
        initDataSources();

        instance = this;

        AnalyticsManager.getInstance().init(getApplicationContext());

        ThirdPartySdk.init(this, "YOUR_APP_ID");

        AppContext.init(this);

        AppInitializer.init(this);

        FirebaseAnalytics.getInstance(this);


        // Initialises AppContext a second time, now with the application context instead of this
        // instance.
        AppContext.init(getApplicationContext());

        AppSetup.init(this);

        // WatchManager is created only when none is cached and a device model has been selected;
        // with no model it is left unset.
        if (WatchManager.getCachedInstance() == null && AppPreferences.getInstance(getApplicationContext()).getSelectedDeviceModel() != null) {
            WatchManager.getInstance(getApplicationContext());
        }

        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Starts at most one Bluetooth handler service, chosen by the selected device model, and does
     * nothing when no model is selected. The MEIZU service is started without further checks.
     * SS01, MM01 and MM02 start only if their service is not already running and their own
     * preference store holds a non-empty BLE MAC address; for example, SS01 with an empty stored
     * address starts nothing.
     */
    public void initDataSources() {
        if (AppPreferences.getInstance(getApplicationContext()).getSelectedDeviceModel() != null){
            if (AppPreferences.getInstance(getApplicationContext()).getSelectedDeviceModel() == DeviceModel.MEIZU) {
                // From API 26 (O) the service is started as a foreground service; older versions
                // use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, MeizuBluetoothHandlerService.class));
                } else {
                    startService(new Intent(this, MeizuBluetoothHandlerService.class));
                }
            } else if (AppPreferences.getInstance(getApplicationContext()).getSelectedDeviceModel() == DeviceModel.SS01) {
                boolean isServiceRunning = AppUtils.isServiceRunning(SS01BluetoothHandlerService.class.getName(), getApplicationContext());
                if (!isServiceRunning && !AppUtils.isEmptyString(PreferenceStore.getInstance(getApplicationContext()).getBleMacAddress())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, SS01BluetoothHandlerService.class));
                    } else {
                        startService(new Intent(this, SS01BluetoothHandlerService.class));
                    }
                }
            } else if (AppPreferences.getInstance(getApplicationContext()).getSelectedDeviceModel() == DeviceModel.MM01) {
                boolean isServiceRunning = AppUtils.isServiceRunning(MM01BluetoothHandlerService.class.getName(), getApplicationContext());
                if (!isServiceRunning && !AppUtils.isEmptyString(PreferencesManager.getInstance(getApplicationContext()).getBleMacAddress())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, MM01BluetoothHandlerService.class));
                    } else {
                        startService(new Intent(this, MM01BluetoothHandlerService.class));
                    }
                }
            } else if (AppPreferences.getInstance(getApplicationContext()).getSelectedDeviceModel() == DeviceModel.MM02) {
                boolean isServiceRunning = AppUtils.isServiceRunning(MM02BluetoothHandlerService.class.getName(), getApplicationContext());
                if (!isServiceRunning && !AppUtils.isEmptyString(Mm02Preferences.getInstance(getApplicationContext()).getBleMacAddress())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, MM02BluetoothHandlerService.class));
                    } else {
                        startService(new Intent(this, MM02BluetoothHandlerService.class));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumedCount;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++pausedCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Each stop cancels any pending check and posts a new one, so the check runs 120,000 ms
        // (two minutes) after the most recent stop.
        ++stoppedCount;
        handler.removeCallbacks(backgroundCheck);
        handler.postDelayed(backgroundCheck, 120_000);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the Application, which
     * is the main thread, so backgroundCheck runs there.
     */
    Handler handler = new Handler();
    // Posts AppWentBackground when no activity has been resumed since the last pause
    Runnable backgroundCheck = new Runnable() {
        @Override
        public void run() {
            // For example, 5 resumes and 5 pauses means nothing is in the foreground, so the event
            // is posted; 6 resumes and 5 pauses means an activity resumed after the stop, so
            // nothing is posted.
            if (pausedCount >= resumedCount) {
                EventBus.getDefault().post(new AppWentBackground());
            }
        }
    };

    @Override
    public void attachBaseContext(Context base) {
        // Runs before onCreate, so the base context already carries the language LocaleHelper
        // reports as current; onCreate later switches to English through updateLocale.
        super.attachBaseContext(LocaleHelper.applyLocale(base, LocaleHelper.getCurrentLanguage(base)));
    }

}
