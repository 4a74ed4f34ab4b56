// Stand-in for MPAndroidChart 3.0.x (not served by any registry here): the axes, the visible x range and the plain
// drawing that line and bar charts share. Zoom and scale settings are kept; the stand-in does not zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground;
    private int borderColor = Color.BLACK;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewLeftX = -Float.MAX_VALUE;
    /** The x window and the y range of the last layout of the data. */
    private float windowStart;
    private float windowWidth = 1f;
    private float yMin;
    private float yMax = 1f;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** At most maxXRange x units are shown at once; the rest is scrolled off. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // In this stub minXRange is ignored, unlike MPAndroidChart, which also uses it to limit
        // how far the view can zoom in.
        visibleXRangeMaximum = maxXRange;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    /** Puts x at the left edge of the visible window, as far as the data reaches. */
    public void moveViewToX(float x) {
        viewLeftX = x;
        invalidate();
    }

    /** Half the width a value takes on the x-axis (bars are wider than points). */
    protected float halfEntryWidth() {
        return 0f;
    }

    protected boolean isHorizontal() {
        return false;
    }

    /** Lays the data out: which x values are visible and the y range they are drawn in. */
    private void computeRanges() {
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;
        float label = 28 * density;
        content.set(pad + (axisLeft.isEnabled() ? label : 0), pad,
                getWidth() - pad - (axisRight.isEnabled() ? label : 0),
                getHeight() - pad - (xAxis.isEnabled() ? label / 2 : 0));
        float xMin = data.getXMin() - halfEntryWidth();
        float xMax = data.getXMax() + halfEntryWidth() + xAxis.getSpaceMax();
        windowWidth = Math.max(Math.min(xMax - xMin, visibleXRangeMaximum), 1e-3f);
        windowStart = Math.max(xMin, Math.min(viewLeftX, xMax - windowWidth));
        // Both y-axes share one range here, taking the right axis's fixed minimum first, while
        // MPAndroidChart gives the left and right axes separate ranges.
        Float fixedMin = axisRight.getAxisMinimum() != null ? axisRight.getAxisMinimum() : axisLeft.getAxisMinimum();
        // The y range has no padding here, unlike MPAndroidChart, which leaves 10% of the range
        // free above and below by default unless the end is fixed.
        yMin = fixedMin != null ? fixedMin : Math.min(0f, data.getYMin());
        yMax = Math.max(data.getYMax(), yMin + 1e-3f);
    }

    /** The pixel of a value (x, y) as the running animation shows it. */
    protected PointF toPixel(float x, float y) {
        return position(x, y * phaseY);
    }

    /** The pixel of a point (x, y); a horizontal chart runs x down and y across. */
    private PointF position(float x, float y) {
        float xPart = (x - windowStart) / windowWidth;
        float yPart = (y - yMin) / (yMax - yMin);
        if (isHorizontal()) {
            return new PointF(content.left + yPart * content.width(), content.top + xPart * content.height());
        }
        return new PointF(content.left + xPart * content.width(), content.bottom - yPart * content.height());
    }

    /** The value (x, y) under a pixel. */
    protected PointF toValue(float px, float py) {
        float xPart = isHorizontal() ? (py - content.top) / content.height() : (px - content.left) / content.width();
        float yPart = isHorizontal() ? (px - content.left) / content.width() : (content.bottom - py) / content.height();
        return new PointF(windowStart + xPart * windowWidth, yMin + yPart * (yMax - yMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRanges();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT);
        int save = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(save);
        if (marker != null && highlighted != null) {
            Entry e = getEntryForHighlight(highlighted);
            if (e != null) {
                marker.refreshContent(e, highlighted);
                PointF p = toPixel(e.getX(), e.getY());
                marker.draw(canvas, p.x, p.y);
            }
        }
    }

    protected abstract void drawData(Canvas canvas);

    /** The value nearest to the tap along the x-axis, among the data sets that can be highlighted. */
    @Override
    protected Highlight getHighlightByTouchPoint(float px, float py) {
        computeRanges();
        PointF value = toValue(px, py);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            DataSet<? extends Entry> set = data.getDataSets().get(i);
            for (Entry e : set.getEntries()) {
                float distance = Math.abs(e.getX() - value.x);
                if (set.isHighlightEnabled() && distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), i, getStackIndex(e, value.y));
                }
            }
        }
        return best;
    }

    /** The stacked segment that holds value y, or -1. */
    protected int getStackIndex(Entry e, float y) {
        return -1;
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // The x-axis line takes the chart's border colour here, while MPAndroidChart draws it in
        // the axis's own line colour.
        paint.setColor(borderColor);
        // The x-axis is always drawn along the bottom here, while MPAndroidChart follows the axis
        // position setting, which is the top by default.
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            PointF a = position(windowStart, yMin);
            PointF b = position(windowStart + windowWidth, yMin);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        float step = xAxis.getLabelStep();
        for (float x = (float) Math.ceil(windowStart / step) * step + 0f; x <= windowStart + windowWidth; x += step) {
            PointF p = isHorizontal() ? new PointF(content.left - 4 * density, position(x, 0).y) : new PointF(position(x, 0).x, content.bottom);
            canvas.drawText(xAxis.getFormattedLabel(x), p.x, p.y + paint.getTextSize(), paint);
        }
        for (LimitLine line : xAxis.getLimitLines()) {
            PointF a = position(line.getLimit(), yMin);
            PointF b = position(line.getLimit(), yMax);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(line.getLineColor());
            paint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getTextColor());
            paint.setTextSize(line.getTextSize() * density);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(line.getLabel(), a.x + 4 * density, a.y - 4 * density, paint);
        }
    }

    private void drawYAxis(Canvas canvas, AxisBase axis, float edge, Paint.Align align) {
        // Horizontal charts get no y labels in this stub, unlike MPAndroidChart, which puts them
        // along the top and bottom.
        if (!axis.isEnabled() || isHorizontal()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(axis.getTextSize() * density);
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(align);
        float offset = align == Paint.Align.LEFT ? 4 * density : -4 * density;
        // Always five labels from yMin to yMax, whereas MPAndroidChart takes the count from the
        // axis's label count, six by default.
        for (int i = 0; i <= 4; i++) {
            float value = yMin + (yMax - yMin) * i / 4;
            float y = content.bottom - content.height() * i / 4;
            canvas.drawText(axis.getFormattedLabel(value), edge + offset, y, paint);
        }
    }
}
