package net.veltalio.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The given R's numbers, and the numbers the code writes in place of R fields, name the resources
 * that res/values/public.xml pins to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void givenNumbersReadTheirResources() {
        assertEquals(0xFF000000, resources.getColor(R.color.black));
        assertEquals("webView", resources.getResourceEntryName(R.id.webView));
    }

    @Test
    public void numbersInTheCodeReadTheirResources() {
        // PhoneNumberFragment's toast for a number that fails validation
        assertEquals(resources.getString(com.renvaria.android.titanconnected.R.string.enter_valid_mobile_no),
                resources.getString(2131755373));
        // TroubleshootActivity's layout
        assertEquals("activity_troubleshoot", resources.getResourceEntryName(2131427416));
    }
}
