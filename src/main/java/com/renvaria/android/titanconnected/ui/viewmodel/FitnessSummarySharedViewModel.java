package com.renvaria.android.titanconnected.ui.viewmodel;

import com.renvaria.android.titanconnected.model.FitnessSummaryPayload;

import unnamed.BaseViewModel;
import unnamed.ObservableValue;

/**
 * Profile values are held as strings, so parsing them into numbers is up to the reader.
 */
public class FitnessSummarySharedViewModel extends BaseViewModel {

    private final ObservableValue<String> height;
    private final ObservableValue<String> weight;
    private final ObservableValue<String> targetWeight;
    private final ObservableValue<String> heartRate;
    private final ObservableValue<FitnessSummaryPayload> summaryPayload;

    public FitnessSummarySharedViewModel() {
        this.height = new ObservableValue<>();
        this.weight = new ObservableValue<>();
        this.targetWeight = new ObservableValue<>();
        this.heartRate = new ObservableValue<>();
        this.summaryPayload = new ObservableValue<>();
    }

    public void setHeight(String height) {
        this.height.setValue(height);
    }

    public void setWeight(String weight) {
        this.weight.setValue(weight);
    }

    public String getHeight() {
        return height.getValue();
    }

    public String getWeight() {
        return this.weight.getValue();
    }

    public String getTargetWeight() {
        return this.targetWeight.getValue();
    }

    public String getHeartRate() {
        return this.heartRate.getValue();
    }

    /**
     * Overwrites all four values with fixed defaults. targetWeight and heartRate have no setter,
     * so this is their only source here. summaryPayload is left unchanged.
     */
    public void loadDefaults() {
        height.setValue("167.6");
        weight.setValue("75");
        targetWeight.setValue("65");
        heartRate.setValue("72");
    }
}
