/*
 * Keeps dashboard fitness data across configuration changes for the screens that share this
 * ViewModel. Summary, step goal, walk list and walk summaries sit in LiveData, so their setters
 * must run on the main thread. The walk getters return null until their setters run. The record
 * lists are plain fields that start empty and are replaced wholesale by their setters. Only the
 * heart-rate setter copies its argument; the others keep the caller's list, so later changes by
 * the caller show through.
 */
package com.renvaria.android.titanconnected.ui.dashboard.viewmodel;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FitnessDataModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.FitnessSummaryItem;
import unnamed.FitnessSummaryPayload2;
import unnamed.HeartRateRecord;
import unnamed.SleepDay;
import unnamed.SleepMinuteData;
import unnamed.UnitValue;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class DashboardViewModel extends ViewModel {

    private static final String TAG = "DashboardViewModel";

    private MutableLiveData<List<Object>> sleepData;
    private MutableLiveData<List<Object>> heartData;
    private MutableLiveData<List<Object>> stepData;
    private MutableLiveData<List<Object>> calorieData;

    /**
     * These holders take values through setValue, which throws if called off the main thread.
     */
    private MutableLiveData<FitnessSummaryPayload2> summary;
    private MutableLiveData<Integer> stepGoal;
    private MutableLiveData<List<DailyWalkData>> walkList;
    private MutableLiveData<List<FitnessSummaryItem>> walkSummaries;
    /**
     * Each list starts empty, so its getter returns null only after a setter has been given null.
     */
    private ArrayList<FitnessDataModel> fitnessData;
    private ArrayList<FitnessDataModel> fitnessHistory;
    private List<UnitValue> stepRecords;
    private List<HeartRateRecord> heartRateRecords;
    private List<SleepMinuteData> activityRecords;
    private ArrayList<SleepDay> sleepRecords;

    public DashboardViewModel() {
        sleepData = new MutableLiveData<>();
        heartData = new MutableLiveData<>();
        stepData = new MutableLiveData<>();
        calorieData = new MutableLiveData<>();
        summary = new MutableLiveData<>();
        stepGoal = new MutableLiveData<>();
        walkList = new MutableLiveData<>();
        walkSummaries = new MutableLiveData<>();
        fitnessData = new ArrayList<>();
        fitnessHistory = new ArrayList<>();
        stepRecords = new ArrayList<>();
        heartRateRecords = new ArrayList<>();
        activityRecords = new ArrayList<>();
        sleepRecords = new ArrayList<>();
    }

    public void setSummary(FitnessSummaryPayload2 summary) {
        this.summary.setValue(summary);
    }

    public void setStepGoal(Integer stepGoal) {
        this.stepGoal.setValue(stepGoal);
    }

    public void setWalkList(List<DailyWalkData> walkList) {
        this.walkList.setValue(walkList);
    }

    /**
     * Returns the last list passed to setWalkList, or null if it was never called.
     */
    public List<DailyWalkData> getWalkList() {
        return walkList.getValue();
    }

    public void setWalkSummaries(List<FitnessSummaryItem> summaries) {
        this.walkSummaries.setValue(summaries);
    }

    public List<FitnessSummaryItem> getWalkSummaries() {
        return walkSummaries.getValue();
    }

    public void setFitnessData(ArrayList<FitnessDataModel> fitnessData) {
        this.fitnessData = fitnessData;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this ViewModel's state.
     */
    public ArrayList<FitnessDataModel> getFitnessData() {
        return fitnessData;
    }

    public void setFitnessHistory(ArrayList<FitnessDataModel> data) {
        this.fitnessHistory = data;
    }

    public ArrayList<FitnessDataModel> getFitnessHistory() {
        return fitnessHistory;
    }

    public List<UnitValue> getStepRecords() {
        return stepRecords;
    }

    public void setStepRecords(List<UnitValue> stepRecords) {
        this.stepRecords = stepRecords;
    }

    public List<HeartRateRecord> getHeartRateRecords() {
        return heartRateRecords;
    }

    public void setHeartRateRecords(List<HeartRateRecord> heartRateRecords) {
        // Copies the list so later changes to the caller's list do not reach this ViewModel; a
        // null argument throws NullPointerException.
        this.heartRateRecords = new ArrayList<>(heartRateRecords);
    }

    public List<SleepMinuteData> getActivityRecords() {
        return activityRecords;
    }

    public void setActivityRecords(List<SleepMinuteData> activityRecords) {
        // Stores the caller's list directly, unlike setHeartRateRecords.
        this.activityRecords = activityRecords;
    }

    public ArrayList<SleepDay> getSleepRecords() {
        return sleepRecords;
    }

    public void setSleepRecords(ArrayList<SleepDay> sleepRecords) {
        this.sleepRecords = sleepRecords;
    }
}
