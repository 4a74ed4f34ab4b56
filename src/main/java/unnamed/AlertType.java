/*
 * Lists alert outcomes as success and failure pairs for sedentary, dual-timezone and
 * fitness-target alerts.
 */
package unnamed;

public enum AlertType {

    SEDENTARY_SUCCESS,
    SEDENTARY_FAILURE,
    DUAL_TIMEZONE_SUCCESS,
    DUAL_TIMEZONE_FAILURE,
    FITNESS_TARGET_SUCCESS,
    FITNESS_TARGET_FAILURE,
    ;
}
