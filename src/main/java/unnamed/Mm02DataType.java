/*
 * The kinds of health data a HealthDataCommand can request.
 */
package unnamed;

public enum Mm02DataType {
    FIVE_MINUTE_WALK_DATA, FIVE_MINUTE_RUN_DATA, FIVE_MINUTE_JOG_DATA, HOURLY_WALK_DATA,
    HOURLY_RUN_DATA, HOURLY_JOG_DATA, MINUTE_SLEEP_DATA, DAILY_WALK_DATA
}
