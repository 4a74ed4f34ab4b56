/*
 * Names the two display states of an item: collapsed and expanded.
 */
package unnamed;

public enum ItemState {

    COLLAPSED,
    EXPANDED
}
