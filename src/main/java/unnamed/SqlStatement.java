/*
 * Adds a count and a last-insert id getter to DeviceListener.
 */
package unnamed;

public interface SqlStatement extends DeviceListener {
    int getCount();
    long getLastInsertId();
}
