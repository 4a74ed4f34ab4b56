/*
 * Draws a completion animation on an opaque fill, in phases that advance with frames. An arc in a
 * 200 by 200 box grows by increment degrees per step to 330 degrees. Then 13 spokes at 30-degree
 * steps grow out from their midpoints, retract toward their tips, and dots spiral out until radius
 * reaches 650. A fixed check mark is drawn once the sweep completes. onDraw advances the counters
 * and calls invalidate, computeArcPoints splits each spoke into 500 points, and reset re-runs init
 * on the live view.
 */
package lanvivel.commons.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.renvaria.android.titanconnected.R;
import android.support.v4.content.res.ResourcesCompat;

public class WatchPairedTickMarkAnimation extends View {

    private float sweepAngle;

    Long startTime;
    Long lastFrameTime;
    Paint paint;
    Path path;
    private int originX;
    private int originY;
    private List<PointF> points;
    private int centerX, centerY, outerX, outerY;
    private RectF bounds;
    private int drawnPoints = 0;
    private int secondDrawIndex = 0;
    private float shownSweepAngle;
    /**
     * Counters as they stood at the start of the last advancing frame; onDraw restores them on
     * frames that do not advance, which replays that step.
     */
    private int shownDrawnPoints, shownSecondDrawIndex, shownRadius, shownDotSize;
    /**
     * Spoke length and dot-ring radius, from 250 until it passes 650; separate from the local
     * radius of 200 that sizes the arc box.
     */
    private int radius = 250;
    int dotSize = 20;
    int pointCount = 500;
    int rectLeft;
    int rectTop;
    int rectRight;
    int rectBottom;

    private float increment = 10;
    private boolean reverse = false;
    Integer color;
    Point center;
    float lastX;
    float lastY;
    private float startAngle;

    public WatchPairedTickMarkAnimation(Context context) {
        super(context);
        init(context);
    }

    public WatchPairedTickMarkAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("ResourceType")
    public void init(Context context) {
        points = new ArrayList<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        lastFrameTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();

        color = ResourcesCompat.getColor(context.getResources(), R.color.color_text_dark_micromotor, null);
        paint.setColor(color);
        // At 248, the first three spokes of the first retract step draw nothing, because drawing
        // needs an index above 250.
        secondDrawIndex = pointCount / 2 - 2;
        shownSweepAngle = sweepAngle;
        shownDrawnPoints = drawnPoints;
        shownSecondDrawIndex = secondDrawIndex;
        shownRadius = radius;
        shownDotSize = dotSize;
    }

    private void drawArc(Canvas canvas, RectF bounds, boolean useCenter, Paint paint) {
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    /**
     * Degrees per advancing step; at 10 the arc completes in 33 steps. A value such as 25
     * overshoots to 350 after 14 steps, which still ends the sweep.
     */
    public void setIncrement(float newValue) { increment = newValue; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        originX = centerX;
        originY = centerY;

        // A 400 by 800 view gives center (200, 400) and outer point (300, 600).
        outerX = getWidth() / 2 + getWidth() / 4;
        outerY = getHeight() / 2 + getHeight() / 4;

        computeArcPoints(centerX, centerY, outerX, outerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Long frameTime = System.currentTimeMillis();
        // Steps advance only on frames more than 10 ms after the last advancing one, so the pace
        // follows the frame rate, not elapsed time.
        if (frameTime - lastFrameTime > 10) {
            lastFrameTime = frameTime;
            shownSweepAngle = sweepAngle;
            shownDrawnPoints = drawnPoints;
            shownSecondDrawIndex = secondDrawIndex;
            shownRadius = this.radius;
            shownDotSize = dotSize;
        } else {
            // Other frames replay the last step from its saved starting state.
            sweepAngle = shownSweepAngle;
            drawnPoints = shownDrawnPoints;
            secondDrawIndex = shownSecondDrawIndex;
            this.radius = shownRadius;
            dotSize = shownDotSize;
        }
        {
            path = new Path();

            int w = getWidth();
            int h = getHeight();
            center = new Point(w / 2, h / 2);
            // This local radius shadows the field; the arc therefore has a 100 px radius, while
            // this.radius sets spoke length.
            int radius = 200;
            rectLeft = center.x - radius / 2;
            rectTop = center.y - radius / 2;
            rectRight = center.x + radius / 2;
            rectBottom = center.y + radius / 2;
            bounds = new RectF(rectLeft, rectTop, rectRight, rectBottom);
            canvas.drawColor(Color.parseColor("#EBEDF3"));
            // Uses the sweep from before this frame's increment. startAngle is 0 only on the first
            // frame; afterwards the full arc runs from -30 to 300 degrees.
            drawArc(canvas, bounds, true, paint);
            startAngle = -30;
            if (sweepAngle < 330) {
                if (reverse) {
                    sweepAngle -= increment;
                } else {
                    sweepAngle += increment;
                }
            }
            if (sweepAngle >= 330) {
                Paint p = new Paint();
                p.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(10);
                p.setStrokeWidth(10);
                p.setColor(color);
                if (drawnPoints < pointCount) {
                    int angle = 0;
                    // Angles 0 to 360 in 30-degree steps give 13 passes, the first and last spokes
                    // coinciding; each pass reads a different drawnPoints index, which rises by 13
                    // per step.
                    for (int i = 0; i <= 12; i++) {
                        if (drawnPoints < pointCount) {
                            float x = (float) (centerX + this.radius * Math.sin(Math.toRadians(angle)));
                            float y = (float) (centerY + this.radius * Math.cos(Math.toRadians(angle)));
                            computeArcPoints(centerX, centerY, x, y);
                            paint.setColor(color);
                            lastX = points.get(pointCount / 2).x;
                            lastY = points.get(pointCount / 2).y;
                            // With radius 250, index 250 lies 251/500 of the way, so visible
                            // spokes start about 125.5 px from the center.
                            if (drawnPoints > pointCount / 2) {
                                canvas.drawLine(points.get(pointCount / 2).x,
                                        points.get(pointCount / 2).y,
                                        points.get(drawnPoints).x,
                                        points.get(drawnPoints).y,
                                        paint);
                            }
                            drawnPoints++;
                        }
                        angle += 30;
                    }
                }
                // The inner end moves from point secondDrawIndex toward each tip. Drawing stops
                // below 440, and from 248 the index reaches 443 after 15 steps.
                if (drawnPoints >= pointCount && secondDrawIndex < pointCount) {
                    int angle = 0;
                    for (int i = 0; i <= 12; i++) {
                        if (secondDrawIndex < pointCount - 60) {
                            float x = (float) (centerX + this.radius * Math.sin(Math.toRadians(angle)));
                            float y = (float) (centerY + this.radius * Math.cos(Math.toRadians(angle)));
                            computeArcPoints(centerX, centerY, x, y);
                            if (secondDrawIndex > pointCount / 2) {
                                canvas.drawLine(points.get(secondDrawIndex).x,
                                        points.get(secondDrawIndex).y,
                                        x, y,
                                        p);
                            }
                        }
                        secondDrawIndex++;
                        angle += 30;
                    }

                }
                // Radius rises by 1 per dot, so from 250 it passes 650 after 31 steps.
                if (drawnPoints >= pointCount && secondDrawIndex >= pointCount - 60 && this.radius < 650) {
                    int angle = 0;
                    for (int i = 0; i <= 12; i++) {
                        float x = (float) (centerX + this.radius * Math.sin(Math.toRadians(angle)));
                        float y = (float) (centerY + this.radius * Math.cos(Math.toRadians(angle)));
                        paint.setColor(color);
                        canvas.drawCircle(x, y, 1, paint);
                        angle += 30;
                        this.radius++;
                        if (this.radius % 10 == 0) {
                            dotSize--;
                        }
                        if (dotSize <= 10) {
                            dotSize = 15;
                        }
                    }
                }
                paint.setColor(color);
                // The check mark is two fixed strokes relative to the center, (-43, 0) to (-8, 38)
                // and (-8, 35) to (60, -40), with the arc repainted after them.
                canvas.drawLine(centerX - 43, centerY,
                        centerX - 8, centerY + 38,
                        paint);
                canvas.drawLine(centerX - 8,
                        centerY + 35,
                        centerX + 60,
                        centerY - 40,
                        paint);
                drawArc(canvas, bounds, true, paint);
            }
        }
        // Called on every frame, so redrawing never stops on its own.
        invalidate();
    }

    // fills points with evenly spaced steps from the origin to the end point
    private void computeArcPoints(int originX, int originY, float secondScaleX, float secondScaleY) {
        // Index k lies (k+1)/pointCount of the way along, e.g. from (0, 0) to (500, 0) index 250
        // is at x 251.
        points.clear();
        for (int i = 1; i <= pointCount; i++) {
            points.add(new PointF(originX + ((float) i * (secondScaleX - originX) / pointCount),
                    originY + ((float) i * (secondScaleY - originY) / pointCount)));

        }
    }

    /**
     * init rebuilds the point list and paint, restarts the frame clock and sets secondDrawIndex
     * back to 248. sweepAngle, drawnPoints, radius and dotSize keep their current values and are
     * copied into the snapshots. After a finished run, only the retract phase plays again, under
     * the check mark.
     */
    public void reset(Context context) {
        init(context);
    }
}
