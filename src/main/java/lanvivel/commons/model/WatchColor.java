/*
 * Fixed set of seven named colour constants, ordered as declared.
 */
package lanvivel.commons.model;

public enum WatchColor {

    BLUE,
    ROSE_GOLD,
    WHITE,
    RED_STRIP,
    SILVER,
    GOLD,
    GREY
}
