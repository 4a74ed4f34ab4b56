package renvaria.com.ss01.sleep.filtering;

/**
 * One night as the sleep parsers read it from the watch's minute stages (0 awake, 1 light,
 * 2 deep): the stages, the sleep window (-1 when none was found) and the minutes per stage.
 */
public class SleepDataModel {

    private final byte[] stages;
    private final int startHour;
    private final int startMinute;
    private final int endHour;
    private final int endMinute;
    private final int lightMinutes;
    private final int deepMinutes;
    private final int awakeMinutes;
    private final int totalMinutes;

    public SleepDataModel(byte[] stages, int startHour, int startMinute, int endHour, int endMinute,
                          int lightMinutes, int deepMinutes, int awakeMinutes, int totalMinutes) {
        this.stages = stages;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.lightMinutes = lightMinutes;
        this.deepMinutes = deepMinutes;
        this.awakeMinutes = awakeMinutes;
        this.totalMinutes = totalMinutes;
    }

    public byte[] getStages() {
        return stages;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getLightMinutes() {
        return lightMinutes;
    }

    public int getDeepMinutes() {
        return deepMinutes;
    }

    /** The minutes awake inside the sleep window, which the charts show as the third figure. */
    public int getScore() {
        return awakeMinutes;
    }
}
