package com.renvaria.mm01.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.CalibrationTestPages.page;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.renvaria.android.titanconnected.R;

/**
 * The MM01 chronograph tutorial: Next shows its seven pages in turn and closes the screen on the last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityChronographTutorialTest {

    @Test
    public void nextStepsThroughTheSevenPagesThenCloses() {
        ActivityChronographTutorial activity = Robolectric.setupActivity(ActivityChronographTutorial.class);
        ViewPager pager = activity.findViewById(R.id.viewpager_chronograph_tutorial);
        for (int step = 1; step <= 7; step++) {
            assertEquals(step - 1, pager.getCurrentItem());
            TextView shown = (TextView) page(activity, R.id.viewpager_chronograph_tutorial, step - 1);
            assertEquals(activity.getString(R.string.chronograph_step, step), shown.getText().toString());
            assertFalse(activity.isFinishing());
            activity.findViewById(R.id.nextBtn).performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
