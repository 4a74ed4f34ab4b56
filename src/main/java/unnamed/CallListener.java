/*
 * Callbacks for phone call states: ringing with the caller's number, off-hook, and idle.
 */
package unnamed;

public interface CallListener {
    void onRinging(String phoneNumber);
    void onOffhook();
    void onIdle();
}
