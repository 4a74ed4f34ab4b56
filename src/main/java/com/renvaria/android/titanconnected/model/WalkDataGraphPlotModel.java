/*
 * Pairs an x-axis day value with one y-axis walk value. Both are set in the constructor and have
 * no setters, so they cannot change after construction. Unlike the sleep plot model, y is a single
 * float.
 */
package com.renvaria.android.titanconnected.model;

public class WalkDataGraphPlotModel {
    private int XAxisDayData;
    private float YAxisWalkData;

    public WalkDataGraphPlotModel(int Xaxis_day_data, float Yaxis_walk_data) {
        this.XAxisDayData = Xaxis_day_data;
        this.YAxisWalkData = Yaxis_walk_data;
    }

    public int getXAxisDayData() {
        return XAxisDayData;
    }

    public float getYAxisWalkData() {
        return YAxisWalkData;
    }
}
