/*
 * Gives UI code a ViewModel over a StepsRepository built from the Application. Step lookups return
 * an int directly from the repository, and single or batch inserts are forwarded unchanged.
 */
package com.app.meizuapp.database.steps.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import unnamed.StepsData;
import unnamed.StepsRepository;

public class StepsViewModelMeizu extends AndroidViewModel {
    private StepsRepository stepsRepository;
    private LiveData<List<StepsData>> allStepsData;

    public StepsViewModelMeizu(Application application) {
        super(application);
        stepsRepository = new StepsRepository(application);
        allStepsData = stepsRepository.getSteps();
    }

    /**
     * Returns the repository's count for one calendar day, with the arguments passed through as
     * given.
     */
    public int getStepCount(int year, int month, int dayOfMonth) {
        return stepsRepository.getStepCount(year, month, dayOfMonth);
    }

    /**
     * Passes all five arguments to the repository's per-minute lookup and returns its count
     * unchanged.
     */
    public int getStepCountInRange(int year, int month, int dayOfMonth, int hour, int minute) {
        return stepsRepository.getStepCountAtMinute(year, month, dayOfMonth, hour, minute);
    }

    public void insertStep(StepsData steps) {
        stepsRepository.insertStep(steps);
    }

    public void insertSteps(ArrayList<StepsData> steps) {
        stepsRepository.insertSteps(steps);
    }
}
