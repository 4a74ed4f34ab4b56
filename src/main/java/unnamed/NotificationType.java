/*
 * Success or failure outcomes for the sedentary, dual time zone and fitness target settings.
 */
package unnamed;

public enum NotificationType {
    SEDENTARY_SUCCESS, SEDENTARY_FAILURE, DUAL_TIMEZONE_SUCCESS, DUAL_TIMEZONE_FAILURE,
    FITNESS_TARGET_SUCCESS, FITNESS_TARGET_FAILURE
}
