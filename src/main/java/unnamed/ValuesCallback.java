/*
 * Callback reporting a month label with its step count and distance.
 */
package unnamed;

public interface ValuesCallback {
    void onValuesChanged(String month, int steps, int distance);
}
