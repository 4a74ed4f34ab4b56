/*
 * Holds one day's sleep summary: deep and light totals and averages, each split into hours and
 * minutes, plus awake hours, start and end times, a date, and light and deep row counts. Only the
 * deep and light total hours and the date can be read. Nothing in this class assigns any field.
 */
package com.renvaria.android.titanconnected.model;

public class SleepDataGraphSubModel {
    private String sleepStartTime;
    private String sleepEndTime;
    private long totalDeepSleepHour;
    private long totalDeepSleepMinutes;
    private long totalLightSleepHour;
    private long totalLightSleepMinutes;
    private long totalAwakeHour;
    private long averageDeepSleepHours;
    private long averageDeepSleepMinutes;
    private long averageLightSleepHours;
    private long averageLightSleepMinutes;
    private int day;
    private int month;
    private int year;
    private int lightSleepRowCounts;
    private int deepSleepRowCounts;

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
     * The text gives the date and the hour totals only; the minute parts, averages and row counts
     * are left out.
     */
    @Override
    public String toString() {
        return "SleepDataGraphSubModel ==== Day: " + getDay() + ", month: " + getMonth() + ", year: " + getYear() +
                ", totalLightSleep: " + getTotalLightSleepHour() + ", totalDeepSleep: " + getTotalDeepSleepHour();
    }

}
