package unnamed;

/**
 * Result of setting the idle (sedentary) alert on the watch.
 */
public interface SedentaryCallback {

    void onSuccess();

    void onFailure();
}
