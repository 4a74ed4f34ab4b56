package renvaria.com.ss01.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CalibrationTestPages.page;
import static unnamed.CalibrationTestPages.turnHand;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.renvaria.android.titanconnected.R;
import unnamed.CalibrationAction;
import unnamed.CalibrationCommand;

/**
 * SS01 calibration: the pager steps through its pages, and where the user turns each hand on the dial
 * becomes the command that moves the watch's hand back to twelve.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SS01CalibrationActivityTest {

    private final List<CalibrationCommand> sent = new ArrayList<>();

    @Subscribe
    public void onCommand(CalibrationCommand command) {
        sent.add(command);
    }

    @Test
    public void turnedHandsBecomeTheCommandsForTheWatch() {
        EventBus.getDefault().register(this);
        ActivityController<SS01CalibrationActivity> controller = Robolectric.buildActivity(SS01CalibrationActivity.class).setup();
        try {
            SS01CalibrationActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.calibrate_fragment_viewpager);
            int id = R.id.calibrate_fragment_viewpager;

            page(activity, id, 0).findViewById(R.id.nextBtn).performClick();
            assertEquals(1, pager.getCurrentItem());
            assertEquals(CalibrationAction.ENABLE_ZERO_SETTING_MODE, sent.get(0).getAction());

            turnHand(page(activity, id, 1), 270);
            page(activity, id, 1).findViewById(R.id.nextBtn).performClick();
            assertEquals(CalibrationAction.MOVE_HOURS_HAND_BY_X, sent.get(1).getAction());
            assertEquals("+090", sent.get(1).getHourHandAngle());

            turnHand(page(activity, id, 2), 90);
            page(activity, id, 2).findViewById(R.id.nextBtn).performClick();
            assertEquals(CalibrationAction.MOVE_MINUTES_HAND_BY_X, sent.get(2).getAction());
            assertEquals("-090", sent.get(2).getMinuteHandAngle());

            turnHand(page(activity, id, 3), 180);
            page(activity, id, 3).findViewById(R.id.nextBtn).performClick();
            assertEquals("+180", sent.get(3).getOffsetHandAngle());
            assertEquals(4, pager.getCurrentItem());

            page(activity, id, 4).findViewById(R.id.secondsHandRightArrow).performClick();
            assertEquals("+002", sent.get(4).getMinuteHandAngle());
            page(activity, id, 4).findViewById(R.id.doneBtn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(CalibrationAction.DISABLE_ZERO_SETTING_MODE, sent.get(5).getAction());
            assertEquals(CalibrationAction.TIME_SYNC, sent.get(6).getAction());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        } finally {
            // the screen leaves the app bus, which outlives the test
            controller.pause().stop().destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
