package unnamed;

/**
 * The types of activity data that can be requested from the band.
 */
public enum ActivityDataType {
    /**
     * Selects the command that ActivityDataRequest.toCommandBytes builds for a request.
     */
    FIVE_MINUTE_WALK_DATA, FIVE_MINUTE_RUN_DATA, FIVE_MINUTE_JOG_DATA,
    HOURLY_WALK_DATA, HOURLY_RUN_DATA, HOURLY_JOG_DATA, MINUTE_SLEEP_DATA, DAILY_WALK_DATA
}
