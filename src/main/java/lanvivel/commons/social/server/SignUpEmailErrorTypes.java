package lanvivel.commons.social.server;

/**
 * What the e-mail sign-up form can lack, with the message the form shows for it. The form keeps
 * a loaded photo after an error only when the message is NOT_VALID_NAME's.
 */
public enum SignUpEmailErrorTypes {
    NOT_VALID_NAME("Please Enter Name"),
    NO_IMAGE("Please Select Image");

    private final String message;

    SignUpEmailErrorTypes(String message) {
        this.message = message;
    }

    public static String getErrorMessage(SignUpEmailErrorTypes type) {
        return type.message;
    }
}
