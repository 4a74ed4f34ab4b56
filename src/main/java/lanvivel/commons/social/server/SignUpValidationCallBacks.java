package lanvivel.commons.social.server;

/**
 * What a profile upload (SignUpService) reports to its screen: progress on or off, and the
 * outcome.
 */
public interface SignUpValidationCallBacks {

    void showProgress(boolean show);

    void onSignUpSuccess(SignUpType signUpType, SignUpResponse response);

    void onSignUpFailure(SignUpType signUpType, String message);
}
