/*
 * Callback that reports a new index as a plain int.
 */
package unnamed;

public interface IntCallback {
    void onIndexChanged(int index);
}
