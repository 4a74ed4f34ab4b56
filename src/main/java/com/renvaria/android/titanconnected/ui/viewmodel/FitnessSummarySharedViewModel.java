/*
 * Shares body measurements as strings between screens through LiveData holders in one ViewModel.
 * Height and weight have setters, while target weight and heart rate get values only from
 * loadDefaults. Every getter returns null until its value has been set.
 */
package com.renvaria.android.titanconnected.ui.viewmodel;

import com.renvaria.android.titanconnected.model.FitnessSummaryPayload;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;


public class FitnessSummarySharedViewModel extends ViewModel {

    private final MutableLiveData<String> height;
    private final MutableLiveData<String> weight;
    private final MutableLiveData<String> targetWeight;
    private final MutableLiveData<String> heartRate;
    private final MutableLiveData<FitnessSummaryPayload> summaryPayload;

    public FitnessSummarySharedViewModel() {
        this.height = new MutableLiveData<>();
        this.weight = new MutableLiveData<>();
        this.targetWeight = new MutableLiveData<>();
        this.heartRate = new MutableLiveData<>();
        this.summaryPayload = new MutableLiveData<>();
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

    public void loadDefaults() {
        // Overwrites all four values with fixed starting strings, including any height or weight
        // already set. It must run on the main thread because it uses setValue.
        height.setValue("167.6");
        weight.setValue("75");
        targetWeight.setValue("65");
        heartRate.setValue("72");
    }
}
