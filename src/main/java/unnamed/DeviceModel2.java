/*
 * Fixed set of four device model constants with no attached data.
 */
package unnamed;

public enum DeviceModel2 {
    SS01,
    MEIZU,
    MM01,
    MM02
}
