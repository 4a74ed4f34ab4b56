/*
 * Defines five string constants used as key names in a goal-creation payload; the class has no
 * fields or methods of its own.
 */
package com.renvaria.android.titanconnected.model;

public class GoalCreationPayloadModel {
    public static final String TARGET_DAYS_KEY = "targetedDays";
    public static final String START_DATE_KEY = "startDate";
    public static final String ACTIVITY_BASE_UNIT_KEY = "activityBaseUnit";
    public static final String ACTIVITY_TYPE_KEY = "activityType";
    public static final String TARGET_KEY = "target";
}
