package lanvivel.commons.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.renvaria.android.titanconnected.AppRun;

import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.phonevalid.ui.PhoneValidationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The library's splash in a Clove host app: a new user is sent to the library's phone validation first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloveHostApplication.class)
public class CloveHostExampleTest {

    @Test
    public void newUserOfTheHostAppStartsAtPhoneValidation() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity splash = run.open(new Intent().setComponent(new ComponentName(run.app, SplashActivity.class)));
            run.idle(4000);
            Activity next = run.follow(splash);
            assertEquals(PhoneValidationActivity.class, next.getClass());
            assertFalse(splash.isFinishing());
        } finally {
            run.close();
        }
    }
}
