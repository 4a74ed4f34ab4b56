/*
 * Receives call state changes: ringing with the incoming number, off-hook, and idle.
 */
package unnamed;

public interface CallEventListener {
    void onCallRinging(String numeber);
    void onCallOffhook();
    void onCallIdle();
}
