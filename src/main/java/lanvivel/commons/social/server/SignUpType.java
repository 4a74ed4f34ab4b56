package lanvivel.commons.social.server;

import android.content.Intent;

/**
 * Whether the profile screens create a new profile or edit the stored one. It travels as the
 * serializable extra "CloveAppSignUpType", in intents and in fragment arguments alike.
 */
public enum SignUpType {
    NEW_PROFILE,
    EDIT_PROFILE;

    private static final String EXTRA_KEY = "CloveAppSignUpType";

    public void addToIntent(Intent intent) {
        intent.putExtra(EXTRA_KEY, this);
    }

    /** The type the intent carries; NEW_PROFILE when it carries none. */
    public static SignUpType fromIntent(Intent intent) {
        SignUpType type = (SignUpType) intent.getSerializableExtra(EXTRA_KEY);
        return type != null ? type : NEW_PROFILE;
    }
}
