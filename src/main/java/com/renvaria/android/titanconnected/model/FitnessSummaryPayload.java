/*
 * Carries weight, height and walking and running stride lengths as strings; only the two stride
 * lengths can be set here, and weight and height are never assigned in this class.
 */
package com.renvaria.android.titanconnected.model;

public class FitnessSummaryPayload {

    private String weight;
    private String height;
    private String walkingStrideLength;
    private String runningStrideLength;


    public void setWalkingStrideLength(String walkingStrideLength) {
        this.walkingStrideLength = walkingStrideLength;
    }

    public void setRunningStrideLength(String runningStrideLength) {
        this.runningStrideLength = runningStrideLength;
    }
}
