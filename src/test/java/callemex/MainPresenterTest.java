/*
 * Builds the callemex main screen under Robolectric and checks that its message starts with the
 * loaded-message prefix, then that a tap on the message changes its text.
 */
package callemex;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The callemex app's screen shows the message its presenter loads, and a tap loads it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainPresenterTest {

    @Test
    public void screenShowsTheLoadedMessageAndReloadsOnTap() throws InterruptedException {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = (TextView) screen.findViewById(R.id.tv_message);
        String first = message.getText().toString();
        assertTrue(first.startsWith("Message loaded at "));

        // The pause lets the clock pass a whole second before the tap, so a reloaded message
        // stamped with its load time can differ from the first.
        Thread.sleep(1100);
        message.performClick();
        assertNotEquals(first, message.getText().toString());
    }
}
