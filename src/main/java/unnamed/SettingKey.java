package unnamed;

/**
 * toString() of each constant is the stored preference key, so renaming a constant orphans its
 * saved value.
 */
public enum SettingKey {
    MEIZU_STEPS,
    MEIZU_SLEEP,
    BLE_MAC_ADDRESS, //String watch mac address
    MEIZU_SLEEP_LAST_SYNC_TIME, //long time stamp
    MEIZU_STEPS_LAST_SYNC_TIME, //long time stamp
    MEIZU_SLEEP_ACTUAL_SYNC_TIME, //long time stamp
    MEIZU_STEPS_ACTUAL_SYNC_TIME, //long time stamp
    FIRMWARE_UPDATE_DONE,
    FIRMWARE_VERSION, //String
    FIRMWARE_VERSION_AFTER_UPDATE,
    WATCH_COLOR,
    WATCH_SERIAL_NUMBER,
    MANUAL_DISCONNECT_MEIZU_TRIGGERED //boolean
}
