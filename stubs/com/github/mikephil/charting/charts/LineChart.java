// Stand-in for MPAndroidChart 3.0.x (not served by any registry here): draws each data set as a plain line with circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                PointF p = toPixel(entries.get(i).getX(), entries.get(i).getY());
                if (i == 0) {
                    line.moveTo(p.x, p.y);
                } else {
                    line.lineTo(p.x, p.y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill always reaches the bottom edge here, even when values drop below zero,
                // while MPAndroidChart's default fill then stops at zero.
                fill.lineTo(toPixel(entries.get(entries.size() - 1).getX(), 0).x, content.bottom);
                fill.lineTo(toPixel(entries.get(0).getX(), 0).x, content.bottom);
                fill.close();
                int save = canvas.save();
                canvas.clipPath(fill);
                if (set.getFillDrawable() != null) {
                    Rect bounds = new Rect();
                    content.round(bounds);
                    set.getFillDrawable().setBounds(bounds);
                    set.getFillDrawable().draw(canvas);
                } else {
                    canvas.drawColor(Color.argb(85, Color.red(set.getColor(0)), Color.green(set.getColor(0)), Color.blue(set.getColor(0))));
                }
                canvas.restoreToCount(save);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            // No value text is drawn beside the points here, unlike MPAndroidChart, which draws it
            // by default.
            for (Entry e : entries) {
                PointF p = toPixel(e.getX(), e.getY());
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(p.x, p.y, set.getCircleRadius() * density, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, set.getCircleHoleRadius() * density, paint);
            }
        }
        Entry selected = highlighted == null ? null : getEntryForHighlight(highlighted);
        if (selected != null) {
            LineDataSet set = data.getDataSets().get(highlighted.getDataSetIndex());
            PointF p = toPixel(selected.getX(), selected.getY());
            paint.setStrokeWidth(density);
            paint.setColor(set.getHighLightColor());
            if (set.isVerticalHighlightIndicatorEnabled()) {
                canvas.drawLine(p.x, content.top, p.x, content.bottom, paint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(content.left, p.y, content.right, p.y, paint);
            }
        }
    }
}
