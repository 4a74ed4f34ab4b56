package com.renvaria.mm02.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CalibrationTestPages.page;
import static unnamed.CalibrationTestPages.turnHand;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.renvaria.android.titanconnected.R;
import com.renvaria.mm02.bluetooth.MM02BluetoothHandlerService;
import unnamed.CommandPacket;
import unnamed.IntHolder;
import unnamed.StringListHolder;
import unnamed.WatchCommand;

/**
 * MM02 calibration: the hour and minute hands turned on the dials become the list of minute-hand moves
 * that brings the watch to twelve, the watch's reply opens the next page, and the right dial's hand
 * becomes its counter-clockwise moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MM02CalibrationActivityTest {

    private final List<CommandPacket> packets = new ArrayList<>();
    private final List<List<String>> moves = new ArrayList<>();

    @Subscribe
    public void onPacket(CommandPacket packet) {
        packets.add(packet);
    }

    @Subscribe
    public void onMoves(StringListHolder holder) {
        moves.add(holder.getItems());
    }

    @Test
    public void turnedHandsBecomeTheMovesForTheWatch() {
        Application app = RuntimeEnvironment.getApplication();
        // the watch service is not bound yet, so the steps go ahead without its connection check
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MM02BluetoothHandlerService.class));
        EventBus.getDefault().register(this);
        ActivityController<MM02CalibrationActivity> controller = Robolectric.buildActivity(MM02CalibrationActivity.class).setup();
        try {
            MM02CalibrationActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.calibrate_fragment_viewpager);
            int id = R.id.calibrate_fragment_viewpager;

            page(activity, id, 0).findViewById(R.id.nextBtn).performClick();
            assertEquals(WatchCommand.ENABLE_ZERO_SETTING_MODE, packets.get(0).getType());

            turnHand(page(activity, id, 1), 90);
            page(activity, id, 1).findViewById(R.id.nextBtn).performClick();
            turnHand(page(activity, id, 2), 120);
            page(activity, id, 2).findViewById(R.id.nextBtn).performClick();
            // 3:20, two minutes on: sixteen half turns, then a half turn and 48 degrees
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < 17; i++) {
                expected.add("+180");
            }
            expected.add("+048");
            assertEquals(Arrays.asList(expected), moves);

            EventBus.getDefault().post(new IntHolder(0));
            assertEquals(3, pager.getCurrentItem());
            page(activity, id, 3).findViewById(R.id.secondsHandRightDoubleArrow).performClick();
            assertEquals(WatchCommand.MOVE_MINUTES_HAND_BY_X, packets.get(1).getType());
            assertEquals("+090", packets.get(1).getValue());
            page(activity, id, 3).findViewById(R.id.doneBtn).performClick();

            turnHand(page(activity, id, 4), 100);
            page(activity, id, 4).findViewById(R.id.nextBtn).performClick();
            assertEquals("-100", packets.get(2).getPrefix());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            assertEquals(WatchCommand.MOVE_RIGHT_DIAL_HAND_BY_X, packets.get(3).getType());
            assertEquals("-060", packets.get(3).getPrefix());
            assertEquals(5, pager.getCurrentItem());
        } finally {
            // the screen leaves the app bus, which outlives the test
            controller.pause().stop().destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
