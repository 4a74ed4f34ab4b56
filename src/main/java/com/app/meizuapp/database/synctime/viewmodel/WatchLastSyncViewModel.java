/*
 * All three calls delegate to one WatchLastSyncRepository created from the Application.
 * fetchLastSync starts a load for one MAC address and returns nothing, so callers read the result
 * from the LiveData that getLastSync hands back. Inserts are forwarded unchanged.
 */
package com.app.meizuapp.database.synctime.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import unnamed.MeizuWatchLastSync;
import unnamed.WatchLastSyncRepository;

public class WatchLastSyncViewModel extends AndroidViewModel {
    private WatchLastSyncRepository repository;

    public WatchLastSyncViewModel(Application application) {
        super(application);
        repository = new WatchLastSyncRepository(application);
    }

    public void fetchLastSync(String macAddress) {
        repository.load(macAddress);
    }

    public LiveData<MeizuWatchLastSync> getLastSync() {
        return repository.getLastSync();
    }

    public void insertLastSync(MeizuWatchLastSync watchLastSync) {
        repository.insert(watchLastSync);
    }
}
