// Stand-in for MPAndroidChart 3.0.x (not served by any registry here): draws each entry as a plain bar, stacked
// entries one coloured segment per value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean highlightFullBar;
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When on, a tap selects the whole stacked bar instead of one segment. */
    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        // The setting is only stored, and this stub draws no value text beside bars, while
        // MPAndroidChart draws each value above or inside its bar.
        drawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        // Only stored, so no shadow is drawn here, unlike MPAndroidChart, which draws a grey
        // shadow behind each bar when this is on.
        drawBarShadow = enabled;
    }

    @Override
    protected float halfEntryWidth() {
        return data.getBarWidth() / 2f;
    }

    private static float[] values(Entry e) {
        float[] stack = e instanceof BarEntry ? ((BarEntry) e).getYVals() : null;
        return stack != null ? stack : new float[] {e.getY()};
    }

    @Override
    protected int getStackIndex(Entry e, float y) {
        float[] stack = values(e);
        if (highlightFullBar || stack.length < 2) {
            return -1;
        }
        float top = 0;
        for (int k = 0; k < stack.length; k++) {
            top += Math.abs(stack[k]);
            if (y < top) {
                return k;
            }
        }
        return stack.length - 1;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = halfEntryWidth();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSets().size(); i++) {
            BarDataSet set = data.getDataSets().get(i);
            for (int j = 0; j < set.getEntries().size(); j++) {
                Entry e = set.getEntries().get(j);
                float[] stack = values(e);
                float base = 0;
                for (int k = 0; k < stack.length; k++) {
                    // Negative values are stacked upward by their size here, whereas
                    // MPAndroidChart draws them below zero.
                    float top = base + Math.abs(stack[k]);
                    boolean selected = highlighted != null && highlighted.getDataSetIndex() == i && highlighted.getX() == e.getX()
                            && (highlighted.getStackIndex() < 0 || highlighted.getStackIndex() == k);
                    paint.setColor(set.getColor(stack.length > 1 ? k : j));
                    drawBox(canvas, e.getX() - half, base, e.getX() + half, top);
                    if (selected) {
                        int c = set.getHighLightColor();
                        paint.setColor(Color.argb(120, Color.red(c), Color.green(c), Color.blue(c)));
                        drawBox(canvas, e.getX() - half, base, e.getX() + half, top);
                    }
                    base = top;
                }
            }
        }
    }

    private void drawBox(Canvas canvas, float x1, float y1, float x2, float y2) {
        PointF a = toPixel(x1, y1);
        PointF b = toPixel(x2, y2);
        canvas.drawRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), paint);
    }
}
