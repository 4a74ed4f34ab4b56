package unnamed;

/**
 * What a CalibrationCommand asks of the SS01 watch: hand calibration (zero-setting mode on or off,
 * a hand moved by an angle), time sync, the secondary time zone, unpairing and the charging check.
 */
public enum CalibrationAction {
    ENABLE_ZERO_SETTING_MODE,
    DISABLE_ZERO_SETTING_MODE,
    MOVE_HOURS_HAND_BY_X,
    MOVE_MINUTES_HAND_BY_X,
    MOVE_OFFSET_HAND_BY_X,
    TIME_SYNC,
    TIMEZONE1,
    UNPAIR,
    IS_CHARGING
}
