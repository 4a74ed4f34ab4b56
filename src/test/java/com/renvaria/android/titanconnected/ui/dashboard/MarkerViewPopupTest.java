package com.renvaria.android.titanconnected.ui.dashboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.FitnessType;

/**
 * The dashboard charts' marker shows the selected value in the unit of the chart's type, named as
 * SleepChartBuilder names it (FitnessType).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkerViewPopupTest {

    @Test
    public void markerShowsTheValueInTheUnitOfItsChart() {
        MarkerViewPopup sleep = new MarkerViewPopup(RuntimeEnvironment.getApplication(), R.layout.tooltip_popup,
                FitnessType.Sleep.toString());
        sleep.refreshContent(new Entry(2, 7.5f), null);
        assertEquals("7 hr 30 min", ((TextView) sleep.findViewById(R.id.value)).getText().toString());

        MarkerViewPopup walk = new MarkerViewPopup(RuntimeEnvironment.getApplication(), R.layout.tooltip_popup,
                FitnessType.Walk.toString());
        walk.refreshContent(new Entry(2, 8042f), null);
        assertEquals("8042 steps", ((TextView) walk.findViewById(R.id.value)).getText().toString());
    }
}
