package com.renvaria.android.titanconnected.ui.customview;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The code field of the OTP screen holds the six digits of a code and no more, so the screen's
 * submit (enabled at six characters) sends exactly the code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtpEditTextTest {

    @Test
    public void fieldKeepsTheFirstSixDigitsOfAPastedCode() {
        OtpEditText field = new OtpEditText(RuntimeEnvironment.getApplication());
        field.setText("4821937");
        assertEquals("482193", field.getText().toString());
    }
}
