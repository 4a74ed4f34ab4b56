package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvaria.android.titanconnected.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppContext;
import unnamed.AppPreferences;

/**
 * The app reminder list: the launchable apps are listed, and the one ticked before OK is the one
 * saved, by package name, for the watch's app notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppReminderSelectionTest {

    @Test
    public void tickedAppIsSavedByItsPackageName() throws Exception {
        AppReminderSelectionActivity activity = Robolectric.buildActivity(AppReminderSelectionActivity.class).setup().get();
        AppContext.init(activity.getApplicationContext());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_list);
        // The apps are read off the main thread; wait for the list to be set.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // This app itself has a launcher screen, so it is listed.
        assertTrue(list.getAdapter().getItemCount() >= 1);
        list.getChildAt(0).performClick();

        activity.findViewById(R.id.ok_button).performClick();

        assertEquals(Collections.singletonList(activity.getPackageName()),
                AppPreferences.getInstance(activity).getApplicationData(activity));
        assertTrue(activity.isFinishing());
    }
}
