/*
 * Names the four supported watch models; WatchManager and WatchDataHelper branch on them.
 */
package unnamed;

public enum DeviceModel {
    SS01,
    MEIZU,
    MM01,
    MM02

}
