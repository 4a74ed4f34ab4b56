package com.renvaria.mm01.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CalibrationTestPages.page;
import static unnamed.CalibrationTestPages.turnHand;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;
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
import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerService;
import unnamed.Count;
import unnamed.DeviceCommand;
import unnamed.DeviceRequest;
import unnamed.ItemList;

/**
 * MM01 calibration: the tutorial page puts the watch in zero setting mode, the hour and minute hands
 * turned on the dials become the minute-hand moves to twelve, and the watch's reply opens the next page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MM01CalibrationActivityTest {

    private final List<DeviceRequest> requests = new ArrayList<>();
    private final List<List<String>> moves = new ArrayList<>();

    @Subscribe
    public void onRequest(DeviceRequest request) {
        requests.add(request);
    }

    @Subscribe
    public void onMoves(ItemList list) {
        moves.add(list.getItems());
    }

    @Test
    public void turnedHandsBecomeTheMovesForTheWatch() {
        Application app = RuntimeEnvironment.getApplication();
        // the watch service is not bound yet, so the steps go ahead without its connection check
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MM01BluetoothHandlerService.class));
        EventBus.getDefault().register(this);
        ActivityController<MM01CalibrationActivity> controller = Robolectric.buildActivity(MM01CalibrationActivity.class).setup();
        try {
            MM01CalibrationActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.calibrate_fragment_viewpager);
            int id = R.id.calibrate_fragment_viewpager;

            page(activity, id, 0).findViewById(R.id.nextBtn).performClick();
            assertEquals(1, pager.getCurrentItem());
            assertEquals(DeviceCommand.ENABLE_ZERO_SETTING_MODE, requests.get(0).getCommand());

            turnHand(page(activity, id, 1), 330);
            page(activity, id, 1).findViewById(R.id.nextBtn).performClick();
            turnHand(page(activity, id, 2), 270);
            page(activity, id, 2).findViewById(R.id.nextBtn).performClick();
            // 11:45, two minutes on: no half turns, then 78 degrees
            assertEquals(Arrays.asList(Arrays.asList("+078")), moves);

            EventBus.getDefault().post(new Count(0));
            assertEquals(3, pager.getCurrentItem());
        } finally {
            // the screen leaves the app bus, which outlives the test
            controller.pause().stop().destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
