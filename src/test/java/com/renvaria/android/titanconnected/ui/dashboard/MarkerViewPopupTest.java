/*
 * Builds a line chart of three days of sleep hours with a MarkerViewPopup as its marker, lays it
 * out at a fixed size and taps near its right edge. It draws the chart so the marker is filled,
 * then checks that the tooltip reads the last day's hours as hours and minutes.
 */
package com.renvaria.android.titanconnected.ui.dashboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Tapping a day of the sleep chart shows that day's sleep in the chart's tooltip, in hours and minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkerViewPopupTest {

    @Test
    public void theTappedDayShowsItsSleepInTheTooltip() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LineChart chart = new LineChart(activity);
        List<Entry> hours = new ArrayList<>();
        // Each entry is a day index against hours slept; day 2's 7.5 h is the one the tap selects.
        hours.add(new Entry(0, 6f));
        hours.add(new Entry(1, 8.25f));
        hours.add(new Entry(2, 7.5f));
        chart.setData(new LineData(new LineDataSet(hours, "")));
        MarkerViewPopup popup = new MarkerViewPopup(activity, R.layout.tooltip_popup, "Sleep");
        chart.setMarker(popup);
        // Measuring and laying out at 600×400 gives the chart a content area; without one the
        // touch could not be mapped to an entry.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);

        long now = SystemClock.uptimeMillis();
        // x = 580 on a 600-wide chart lies nearest the last entry (x = 2), and a down then up at
        // the same point and time makes a tap that highlights it.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 580, 200, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 580, 200, 0));
        // The marker is drawn only when the chart draws, so this draw must come before the
        // tooltip's text is read.
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));

        // 7.5 h is 7 whole hours plus 0.5 × 60 = 30 minutes.
        assertEquals("7 hr 30 min", ((TextView) popup.findViewById(R.id.value)).getText().toString());
    }
}
