package unnamed;

/**
 * Why a phone number was refused, with the text shown for it.
 */
public enum PhoneError {
    INVALID_PHONE_NO;

    public static String describe(PhoneError error) {
        switch (error) {
            case INVALID_PHONE_NO:
            default:
                return "Invalid phone number";
        }
    }
}
