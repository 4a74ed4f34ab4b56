package unnamed;

/**
 * One month's step total, labelled yyyy-MM, as WatchSyncDao.getMonthlySteps reads it from
 * dailywalkdata. The monthly charts plot the steps, their distance or their calories.
 */
public class UnitValue {

    private final String label;
    private final int steps;

    public UnitValue(String label, int steps) {
        this.label = label;
        this.steps = steps;
    }

    public String getLabel() {
        return label;
    }

    public int getPrecision() {
        return steps;
    }

    /**
     * Distance in km for a user of this height in cm.
     */
    public String format(Float height) {
        return FitnessUtils.formatDistance(steps, height);
    }

    /**
     * Calories for a user of this height in cm and weight in kg.
     */
    public String format(Float height, Float weight) {
        return FitnessUtils.formatStepDistance(steps, height, weight);
    }
}
