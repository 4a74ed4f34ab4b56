/*
 * Draws an analog clock: a black background, a white ring, a centre dot, the numerals 1 to 12, and
 * hour, minute and second hands read from Calendar on each frame. Sizes are derived once, on the
 * first onDraw, from the laid-out width and height. Every drawing step shares one Paint whose
 * settings carry over to the next step, so the order of calls in onDraw matters. Each frame also
 * asks for the next redraw. Touch handling only records where a press began.
 */
package com.app.meizuapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class ClockView extends View {

    private int viewWidth = 0;
    private int viewHeight;
    private int dialOffset = 0;
    private int numeralTextSize = 0;
    private int padding = 0;
    private int handLength = 0;
    private int handTailLength;
    private int dialRadius = 0;
    private Point center;
    private Point handTip;
    private Paint paint;
    private boolean initialized;
    private int[] numerals = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private Rect textBounds = new Rect();
    float segmentsPerUnit = 60;

    public ClockView(Context context) {
        super(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the first onDraw, when getWidth and getHeight hold the laid-out size. padding
     * stays 0 in this class, so dialOffset is 50 px. For a 400 x 600 view, diameter is 400,
     * dialRadius 150, handTailLength 20 and handLength 57.
     */
    private void initDimensions() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        dialOffset = padding + 50;
        numeralTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());

        int diameter = Math.min(viewHeight, viewWidth);

        dialRadius = (diameter / 2) - dialOffset;
        handTailLength = diameter / 20;
        handLength = diameter / 7;
        paint = new Paint();
        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) {
            initDimensions();
        }

        canvas.drawColor(Color.BLACK);
        drawFace(canvas);
        drawCenterDot(canvas);
        drawNumerals(canvas);
        drawHands(canvas);
        postInvalidateDelayed(1000);
        invalidate();

    }

    /**
     * unit is on a 0-60 scale, and the angle is unit * 6 degrees clockwise from 12 o'clock, so 0
     * points up and 15 points right. With the sizes above, the hour hand reaches 73 px and the
     * other hands 130 px.
     */
    private void drawHand(Canvas canvas, double unit, boolean bigHand) {
        paint.setStrokeWidth(12);
        paint.setStrokeCap(Paint.Cap.ROUND);
        double angle = unit * Math.PI / 30.0 - Math.PI / 2;
        // The hour hand is shortened by both offsets, the others only by the tail length
        int handRadius = bigHand ? dialRadius - handTailLength - handLength : dialRadius - handTailLength;

        canvas.drawLine(viewWidth / 2, viewHeight / 2, (float) (viewWidth / 2 + Math.cos(angle) * handRadius), (float) (viewHeight / 2 + Math.sin(angle) * handRadius), paint);
        center = new Point();
        center.x = viewWidth / 2;
        center.y = viewHeight / 2;

        handTip = new Point();
        handTip.x = (int) (viewWidth / 2 + (Math.cos(angle) * handRadius));
        handTip.y = (int) (viewHeight / 2 + (Math.sin(angle) * handRadius));
    }

    private void drawHands(Canvas canvas) {
        Calendar c = Calendar.getInstance();
        float hour = c.get(Calendar.HOUR_OF_DAY);
        // Folds 13-23 onto 1-11. 12 stays 12, which at 60 units gives the same angle as 0.
        hour = hour > 12 ? hour - 12 : hour;

        // Each hour is 5 units, and minutes move the hand between hours. At 14:30 this is 2.5 * 5
        // = 12.5 units, which is 75 degrees past 12.
        drawHand(canvas, (hour + (c.get(Calendar.MINUTE) / 60f)) * 5f, true);

        drawHand(canvas, c.get(Calendar.MINUTE), false);

        drawHand(canvas, c.get(Calendar.SECOND), false);
    }

    private void drawNumerals(Canvas canvas) {
        paint.setTextSize(numeralTextSize);
        for (int number : numerals) {
            String tmp = String.valueOf(number);
            paint.getTextBounds(tmp, 0, tmp.length(), textBounds);
            // Numeral 3 sits at angle 0 (right), and each step adds 30 degrees. 12 gives 270
            // degrees, which points up because screen y grows downward. Shifting by half the text
            // width and height centres the text on the dial point.
            double angle = Math.PI / 6 * (number - 3);
            int x = (int) (viewWidth / 2 + Math.cos(angle) * dialRadius - textBounds.width() / 2);
            int y = (int) (viewHeight / 2 + Math.sin(angle) * dialRadius + textBounds.height() / 2);
            canvas.drawText(tmp, x, y, paint);
        }
    }

    private void drawCenterDot(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, 12, paint);
    }

    private void drawFace(Canvas canvas) {
        // Resets the shared paint, so drawFace must run first in onDraw. The white colour and
        // anti-aliasing set here carry into the dot, numerals and hands.
        paint.reset();
        paint.setColor(getResources().getColor(android.R.color.white));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // The radius works out to diameter / 2 - 10, e.g. 190 px for a 400 px side, outside the
        // numerals at 150 px.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, dialRadius + dialOffset - 10, paint);
    }

    private int touchDownX, touchDownY;

    /**
     * Returns true for down, move and up so the view keeps receiving the gesture, and false for
     * other actions.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return false;
        }
        return true;
    }

}
