/*
 * Kinds of walk, run, jog and sleep data a request can fetch.
 */
package unnamed;

public enum DataType {
    FIVE_MINUTE_WALK_DATA,
    FIVE_MINUTE_RUN_DATA,
    FIVE_MINUTE_JOG_DATA,
    HOURLY_WALK_DATA,
    HOURLY_RUN_DATA,
    HOURLY_JOG_DATA,
    MINUTE_SLEEP_DATA,
    DAILY_WALK_DATA
}
