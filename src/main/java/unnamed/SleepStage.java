/*
 * Sleep stages whose minute totals can be queried, plus the overall total.
 */
package unnamed;

public enum SleepStage {
    LIGHT_SLEEP,
    DEEP_SLEEP,
    AWAKE,
    TOTAL_SLEEP
}
