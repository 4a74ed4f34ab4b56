package com.renvaria.mm02.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The MM02 chronograph tutorial pages through the seven ReportPagerAdapter pages with Next, each
 * page telling its step, and closes on the last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChronographTutorialPagesTest {

    @Test
    public void nextWalksTheSevenPagesAndClosesOnTheLast() {
        ActivityController<ActivityChronographTutorial> controller =
                Robolectric.buildActivity(ActivityChronographTutorial.class).setup();
        ActivityChronographTutorial activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_chronograph_tutorial);

        for (int page = 1; page <= 7; page++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(page - 1, pager.getCurrentItem());
            // FragmentPagerAdapter files each page under "android:switcher:<pager id>:<position>".
            TextView step = (TextView) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + (page - 1))
                    .getView().findViewById(R.id.ui_report_page_text);
            assertEquals("Chronograph tutorial, step " + page + " of 7", step.getText().toString());
            assertFalse(activity.isFinishing());
            activity.findViewById(R.id.nextBtn).performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
