/*
 * Key names for AppPreferences. Each constant's toString() (its name) is the stored key, and
 * clearAll removes one entry for each constant.
 */
package unnamed;

public enum PreferenceKey {

    SELECTED_DEVICE_MODEL,
    SAVED_BLE_MAC_ADDRESS,
    STEP_GOAL,
    SLEEP_GOAL,
    USER_HEIGHT_IN_CMS,
    USER_WEIGHT_IN_KGS,
    IDLE_ALERT_SETTINGS,
    DND_SETTINGS,
    IDLE_ALERT,
    SIESTA_ALERT,
    IS_STEP_GOAL_UPDATED,
    IS_WATCH_CALIBRATED,
    IS_SERVER_SYNC_STARTED,
    IS_DAY_DIFFERENCE_IN_STEPS_DATA,
    IS_DAY_DIFFERENCE_IN_SLEEP_DATA,
    BATTERY_ONBOARDING_STATE,
    EDITCARD_ONBOARDING_STATE,
    LOW_BATTERY_ALERT_SHOWN,
    WATCH_FEATURES_FRAGMENT_SHOWN,
    WATCH_COLOR,
    LOW_BATTERY_ALERT_COUNTER
}
