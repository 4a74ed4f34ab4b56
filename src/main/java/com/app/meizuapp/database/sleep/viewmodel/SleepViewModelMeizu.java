/*
 * Wraps a SleepDataRepository built from the Application so UI code can reach sleep data for a
 * ViewModel's lifetime. The repository's LiveData of sleep rows is fetched at construction, and
 * batch inserts pass straight through.
 */
package com.app.meizuapp.database.sleep.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import unnamed.SleepDataEntity;
import unnamed.SleepDataRepository;

public class SleepViewModelMeizu extends AndroidViewModel {
    private SleepDataRepository sleepRepository;
    private LiveData<List<SleepDataEntity>> allSleepData;

    public SleepViewModelMeizu(Application application) {
        super(application);
        sleepRepository = new SleepDataRepository(application);
        allSleepData = sleepRepository.getSleepData();
    }

    public void insertSleepData(ArrayList<SleepDataEntity> sleepData) {
        sleepRepository.insertSleepData(sleepData);
    }
}
