/*
 * Callbacks for the three telephony call states that CallStateMonitor forwards.
 */
package unnamed;

public interface CallStateListener {
    void onRinging(String number);
    void onOffHook();
    void onIdle();
}
