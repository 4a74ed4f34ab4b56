package unnamed;

/**
 * Callback interface to notify parent activity of specific events
 */
public interface VerificationCallback {

    /**
     * Called when the user has submitted a phone number
     */
    void onPhoneNumberSubmitted(String formattedPhoneNumber, PhoneNumberPrefill rawPhoneNumber);

    /**
     * Receives a complete code, typed into all six boxes or auto-filled from SMS.
     */
    void onPhoneNumberValidated(String otp);

    /**
     * userRequested is true when the user taps resend.
     */
    void onOtpRequested(String formattedPhoneNumber, boolean userRequested);

    void onCancel();

}
