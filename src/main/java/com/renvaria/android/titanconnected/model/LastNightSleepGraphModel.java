/*
 * Holds one night's sleep summary: start and end time, deep, light and awake totals, a
 * day-month-year date, and lists of awake, deep and light minute counts. Only the deep and light
 * totals and the date have getters. No field is assigned in this class.
 */
package com.renvaria.android.titanconnected.model;

import java.util.ArrayList;

public class LastNightSleepGraphModel {
    private String sleepStartTime;
    private String sleepEndTime;
    private long totalDeepSleepHour;
    private long totalLightSleepHour;

    private long totalAwakeHour;


    private int day;
    private int month;
    private int year;
    private ArrayList<Float> awakeMinutesCount;
    private ArrayList<Float> deepSleepMinutesCount;
    private ArrayList<Float> shallowSleepMinutesCount;

    public long getTotalDeepSleepHour() {
        return totalDeepSleepHour;
    }

    public long getTotalLightSleepHour() {
        return totalLightSleepHour;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /**
     * The text gives only the date and the light and deep totals; times, the awake total and the
     * minute lists are left out.
     */
    @Override
    public String toString() {
        return "SleepDataGraphSubModel ==== Day: " + getDay() + ", month: " + getMonth() + ", year: " + getYear() +
                ", totalLightSleep: " + getTotalLightSleepHour() + ", totalDeepSleep: " + getTotalDeepSleepHour();
    }

}
