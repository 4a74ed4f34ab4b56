package unnamed;

/**
 * Receives call state changes from MeizuCallRecorder, one method per telephony call state.
 */
public interface CallStateCallback {
    void onRinging(String phoneNumber);

    void onOffHook();

    void onIdle();
}
