/*
 * The two activity kinds whose last sync time recordActivity can store.
 */
package unnamed;

public enum ActivityType {
    WALK,
    SLEEP
}
