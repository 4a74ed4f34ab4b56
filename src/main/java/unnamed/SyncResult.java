package unnamed;

/**
 * The result of a sync operation.
 */
public enum SyncResult {
    /**
     * Each sync kind has a paired success and failure value.
     */
    SEDENTARY_SUCCESS, SEDENTARY_FAILURE,
    DUAL_TIMEZONE_SUCCESS, DUAL_TIMEZONE_FAILURE,
    FITNESS_TARGET_SUCCESS, FITNESS_TARGET_FAILURE
}
