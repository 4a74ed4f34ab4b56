/*
 * Checks that SignUpType.EDIT_PROFILE written into an Intent reads back through fromIntent, sits
 * there as a serializable extra under the literal key "CloveAppSignUpType", and that an Intent
 * with no such extra reads as NEW_PROFILE.
 */
package lanvivel.commons.social.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile screens learn from the intent whether they edit the profile or create one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpTypeTest {

    @Test
    public void theTypeTravelsInTheIntentUnderTheKeyTheFragmentsRead() {
        Intent intent = new Intent();
        SignUpType.EDIT_PROFILE.addToIntent(intent);

        assertEquals(SignUpType.EDIT_PROFILE, SignUpType.fromIntent(intent));
        // Reads the raw extra so that a change to the key string fails here, not only a broken
        // round trip.
        assertEquals(SignUpType.EDIT_PROFILE, intent.getSerializableExtra("CloveAppSignUpType"));
        // A fresh Intent has no extra at all, and fromIntent must fall back to NEW_PROFILE rather
        // than give null.
        assertEquals(SignUpType.NEW_PROFILE, SignUpType.fromIntent(new Intent()));
    }
}
