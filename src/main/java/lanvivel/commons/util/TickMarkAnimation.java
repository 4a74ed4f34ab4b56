/*
 * Draws a completion animation in phases that advance with frames. A 200-px-wide arc grows by
 * increment degrees per step to 330 degrees. Then 13 spokes at 30-degree steps grow outward from
 * their midpoints, retract toward their tips, and give way to dots spiralling out until radius
 * reaches 650. A fixed check mark is drawn over the arc once the sweep completes. onDraw both
 * advances the counters and calls invalidate, and computeArcPoints splits each spoke into 500
 * evenly spaced points that the phases index into.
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

public class TickMarkAnimation extends View {

    private float startAngle, sweepAngle;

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
    /**
     * Snapshot of the counters at the start of the last advancing frame; onDraw restores from it
     * on frames that do not advance.
     */
    private float shownSweepAngle;
    private int shownDrawnPoints, shownSecondDrawIndex, shownRadius, shownDotSize;
    /**
     * Spoke length and dot-ring radius in pixels, separate from the local radius of 200 in onDraw.
     * It grows from 250 during the dot phase and stops once it reaches 650.
     */
    private int radius = 250;
    int dotSize = 20;
    int pointCount = 500;
    int rectLeft;
    int rectTop;
    int rectRight;
    int rectBottom;

    /**
     * Degrees added to the sweep per advancing frame; at 10 the arc reaches 330 after 33 steps.
     */
    private float increment = 10;
    private boolean reverse = false;
    Integer color;
    Point center;
    float lastX;
    float lastY;

    public TickMarkAnimation(Context context) {
        super(context);
        init(context);
    }

    public TickMarkAnimation(Context context, AttributeSet attrs) {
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

        color = ResourcesCompat.getColor(context.getResources(), R.color.color_light_grey_micromotor, null);
        paint.setColor(color);
        // Starts at 248, so in the first retract step the first three spokes draw nothing, since
        // drawing needs an index above 250.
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
     * With reverse false, a zero or negative value keeps sweepAngle below 330 forever and the
     * later phases never start. A value such as 25 overshoots to 350 after 14 steps, which still
     * ends the sweep.
     */
    public void setIncrement(float newValue) { increment = newValue; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        originX = centerX;
        originY = centerY;

        // The outer point sits at three quarters of each dimension: a 400 by 800 view gives center
        // (200, 400) and outer (300, 600).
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
            // This local radius shadows the field and makes a 200 by 200 box, so the arc has a 100
            // px radius; this.radius sets spoke length.
            int radius = 200;
            rectLeft = center.x - radius / 2;
            rectTop = center.y - radius / 2;
            rectRight = center.x + radius / 2;
            rectBottom = center.y + radius / 2;
            bounds = new RectF(rectLeft, rectTop, rectRight, rectBottom);
            canvas.drawColor(Color.parseColor("#000000"));
            // The arc is drawn with the sweep from before this frame's increment. startAngle is 0
            // on the first frame and -30 afterwards, so the full arc runs clockwise from -30 to
            // 300 degrees, leaving a 30-degree gap.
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
                    // Runs 13 passes with angle 0, 30, ... 360, so the first and last spokes
                    // coincide. Because x uses sin and y uses cos, angle 0 points straight down
                    // and 90 points right.
                    for (int i = 0; i <= 12; i++) {
                        if (drawnPoints < pointCount) {
                            float x = (float) (centerX + this.radius * Math.sin(Math.toRadians(angle)));
                            float y = (float) (centerY + this.radius * Math.cos(Math.toRadians(angle)));
                            computeArcPoints(centerX, centerY, x, y);
                            paint.setColor(color);
                            lastX = points.get(pointCount / 2).x;
                            lastY = points.get(pointCount / 2).y;
                            // Nothing shows until drawnPoints passes 250. With radius 250, a spoke
                            // then runs from about 125.5 px (index 250 is 251/500 of the way) out
                            // to (drawnPoints+1)/500 of the radius.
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
                // Each spoke is drawn from point secondDrawIndex to its tip, so its inner end
                // moves outward. secondDrawIndex climbs 13 per step even after drawing stops at
                // 440, reaching 443 after 15 steps.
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
                // Radius grows by 1 per dot, so from 250 it takes 31 steps to pass 650 (640 after
                // 30 steps, 653 after 31).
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
                // The check mark is two fixed strokes offset from the center, (-43, 0) to (-8, 38)
                // and (-8, 35) to (60, -40), repainted every frame after the sweep completes.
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
            // Requested unconditionally, so the view keeps redrawing after every phase has
            // finished.
            invalidate();
    }

    // fills points with evenly spaced steps from the origin to the end point
    private void computeArcPoints(int originX, int originY, float secondScaleX, float secondScaleY) {
        // Clearing first keeps exactly pointCount entries. Index k lies (k+1)/pointCount of the
        // way along, so the origin is absent and index 499 is the end point; from (0, 0) to (500,
        // 0), index 250 sits at x 251.
        points.clear();
        for (int i = 1; i <= pointCount; i++) {
            points.add(new PointF(originX + ((float) i * (secondScaleX - originX) / pointCount),
                    originY + ((float) i * (secondScaleY - originY) / pointCount)));

        }
    }
}
