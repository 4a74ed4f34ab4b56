/*
 * Application class that, once the base setup has run, connects the settings and data-store
 * singletons to their app-specific sources. It reports the "prod" product flavor.
 */
package com.app.meizuapp;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import net.veltalio.baselib.base.BaseApp;
import net.veltalio.baselib.constant.ProductFlavors;
import net.veltalio.lib.util.MDataStoreProxy;
import net.veltalio.lib.util.MSettings;

import unnamed.AppInitializer;
import unnamed.DataStoreSource;
import unnamed.WatchSettingsStore;

public class MeizuApplication extends BaseApp {
    private List<WeakReference<Activity>> activityRefs = new LinkedList<>();
    @Override
    public void onCreate() {
        super.onCreate();
        // This runs after super.onCreate(), so BaseApp's own setup has completed before the data
        // sources are attached.
        initDataSources();
    }

    private void initDataSources() {
        WatchSettingsStore settingsStore = new WatchSettingsStore(this);
        MSettings.getInstance();
        MSettings.getInstance().setDataSource(settingsStore);


        // The settings source is attached before AppInitializer.init runs, and the data store
        // source only after it.
        AppInitializer.init(this);
        DataStoreSource dataStoreProxy = new DataStoreSource(this);
        MDataStoreProxy.getInstance();
        MDataStoreProxy.getInstance().setDataSource(dataStoreProxy);
    }

    @Override
    public void onApplicationStart() {
        super.onApplicationStart();

    }

    @Override
    public void onApplicationStop() {
        super.onApplicationStop();

    }

    @Override
    public ProductFlavors getProduct() {
        // A new flavor value is built from the fixed string "prod" on every call.
        return ProductFlavors.fromValue("prod");
    }
}
