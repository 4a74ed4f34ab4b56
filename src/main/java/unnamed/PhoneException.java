/*
 * A checked exception carrying a PhoneError, whose message and getDescription both come from
 * PhoneError.describe.
 */
package unnamed;

/**
 * Signals a phone verification related exception.
 */
public class PhoneException extends Exception {

    PhoneError cause;

    public PhoneException(PhoneError cause) {
        super(PhoneError.describe(cause));
        this.cause = cause;
    }

    public String getDescription() {
        return PhoneError.describe(cause);
    }

}
