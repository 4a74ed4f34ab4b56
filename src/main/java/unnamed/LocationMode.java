/*
 * Update rates for LocationHelper; MODE_NORMAL_MODE gets the hourly fallback.
 */
package unnamed;

public enum LocationMode {
    MODE_VERY_FREQUENT,
    MODE_FREQUENT,
    MODE_NORMAL_MODE
}
