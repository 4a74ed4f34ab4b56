/*
 * Pairs one x-axis day value with an array of y-axis sleep values. The array reference is stored
 * and returned as given, so later changes to it by the caller show through the getter.
 */
package com.renvaria.android.titanconnected.model;

public class SleepDataGraphPlotModel {
    private int XAxisDayData;
    private float[] YAxisSleepData;

    public SleepDataGraphPlotModel(int XaxisDayData, float[] YAxisSleepData) {
        this.XAxisDayData = XaxisDayData;
        this.YAxisSleepData = YAxisSleepData;
    }

    public int getXAxisDayData() {
        return XAxisDayData;
    }

    public float[] getYAxisSleepData() {
        return YAxisSleepData;
    }
}
