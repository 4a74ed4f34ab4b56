/*
 * Turns a highlighted point on an MPAndroidChart chart into popup text. The constructor fixes the
 * data type for the popup's lifetime. Each time a point is highlighted, refreshContent picks a
 * unit and number format from that type, and getOffset places the popup centred above the point.
 */
package com.renvaria.android.titanconnected.ui.dashboard;

import android.content.Context;
import android.widget.TextView;

import com.renvaria.android.titanconnected.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import unnamed.FitnessType;
import unnamed.FitnessUtils;

/**
 * Custom implementation of the MarkerView.
 */
public class MarkerViewPopup extends MarkerView {

    private TextView valueText;
    private final String dataType;

    public MarkerViewPopup(Context context, int layoutResource, String dataType) {
        super(context, layoutResource);
        // The layout must contain a TextView under R.id.value, or findViewById returns null and
        // refreshContent fails on setText.
        valueText = (TextView) findViewById(R.id.value);
        this.dataType = dataType;
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // Candle entries show only their high value, formatted with no decimals and with
            // grouped thousands.
            valueText.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {

            // The data type is matched to the FitnessType names ignoring case. An unmatched type
            // sets no text, so the previous value stays.
            if (dataType.equalsIgnoreCase(FitnessType.Distance.toString())) {
                valueText.setText(e.getY() + " Km");
            } else if (dataType.equalsIgnoreCase(FitnessType.Walk.toString())) {
                valueText.setText((int) e.getY() + " steps");
            } else if (dataType.equalsIgnoreCase(FitnessType.Sleep.toString())) {
                int h = (int) ((e.getY()));
                // Hours are the whole part of the value and minutes are the fraction times 60: y =
                // 7.5 gives h = 7 and min = 450 % 60 = 30.
                float min = e.getY() * 60f % 60;
                valueText.setText(h + " hr " + FitnessUtils.formatWholeNumber(min) + " min");
            } else if (dataType.equalsIgnoreCase(FitnessType.Calories.toString())) {
                // The singular label is used for any value up to 1, so y = 0.5 truncates to 0 and
                // reads "0 calorie".
                if (e.getY() > 1)
                    valueText.setText((int) e.getY() + " calories");
                else
                    valueText.setText((int) e.getY() + " calorie");
            } else if (dataType.equalsIgnoreCase(FitnessType.Pace.toString())) {

                valueText.setText(e.getY() + " kmph");
            }

        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the popup left by half its width and up by its full height so it sits centred
        // above the point; a 200 by 80 popup gets (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
