/*
 * Carries a new steps target as text, set once in the constructor and without a getter.
 */
package com.renvaria.android.titanconnected.model;

public class StepsGoalUpdated {
    String stepsTarget;

    public StepsGoalUpdated(String stepsTarget) {
        this.stepsTarget = stepsTarget;
    }
}
