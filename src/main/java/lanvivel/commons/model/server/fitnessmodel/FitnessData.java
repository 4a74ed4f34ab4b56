/*
 * Holds one user's fitness goal and activity record: goal settings, daily and total counts, body
 * measurements, profile fields and a list of PersonalBest entries. The fields are private with a
 * handful of getters and no setters, so they are filled by reflection. Two fields start with
 * defaults, the target and the base unit. toString prints every field.
 */
package lanvivel.commons.model.server.fitnessmodel;

import java.util.List;

public class FitnessData {

    private static FitnessData mInstance = new FitnessData();

    // Goal Details
    private String goalId;
    private String userId;
    private String userName;
    private String activityId;
    private String activityType;
    /**
     * Each instance built through its constructor starts at 10000; a fill that sets target
     * replaces it, one that skips it keeps it.
     */
    private int target = 10000;
    private int targetAchieved;

    private String targetBaseUnit;
    private int targetedDays;

    private String startDate;
    private String createdDate;
    private String modifiedDate;
    private String date;
    private String privacyLevel;
    private int steps;
    private int value;
    private double kiloMeters;
    private double calories;
    /**
     * totalSteps is a long while steps is an int, so only the total can exceed int range.
     */
    private long totalSteps;
    private double totalCalories;
    private double totalKm;

    private String lastModifiedDate;

    /**
     * Height and weight stay text; the getters return them unconverted.
     */
    private String height;
    private String weight;
    private String runningStrideLength;
    private String walkingStrideLength;

    private String dpUrl;
    private String mobileNumber;
    private String name;
    /**
     * Defaults to "STEPS" the same way target defaults to 10000.
     */
    private String activityBaseUnit = "STEPS";

    private List<PersonalBest> fitnessStats;

    public int getGoalIdValue() {
        // Integer.parseInt throws NumberFormatException when goalId is null, empty, non-numeric or
        // beyond int range: "42" gives 42, "4.2" throws.
        return Integer.parseInt(goalId);
    }
    public String getActivityType() {
        return activityType;
    }
    public int getTarget() {
        return target;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes, numbers bare, and fitnessStats through the
        // list's own toString.
        return "FitnessData{" +
                "goalId='" + goalId + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", activityId='" + activityId + '\'' +
                ", activityType='" + activityType + '\'' +
                ", targetBaseUnit='" + targetBaseUnit + '\'' +
                ", targetedDays=" + targetedDays +
                ", target=" + target +
                ", targetAchieved=" + targetAchieved +
                ", startDate='" + startDate + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", modifiedDate='" + modifiedDate + '\'' +
                ", date='" + date + '\'' +
                ", privacyLevel='" + privacyLevel + '\'' +
                ", steps=" + steps +
                ", value=" + value +
                ", kiloMeters=" + kiloMeters +
                ", calories=" + calories +
                ", totalSteps=" + totalSteps +
                ", totalCalories=" + totalCalories +
                ", totalKm=" + totalKm +
                ", lastModifiedDate='" + lastModifiedDate + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", runningStrideLength='" + runningStrideLength + '\'' +
                ", walkingStrideLength='" + walkingStrideLength + '\'' +
                ", dpUrl='" + dpUrl + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", name='" + name + '\'' +
                ", activityBaseUnit='" + activityBaseUnit + '\'' +
                ", fitnessStats=" + fitnessStats +
                '}';
    }
}
