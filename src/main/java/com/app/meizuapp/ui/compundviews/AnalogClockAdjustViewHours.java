/*
 * Draws a clock dial with one selectable hand (selectedHand 0 for hours, 1 for minutes) that the
 * user turns by dragging around the centre. Angles are degrees clockwise from twelve o'clock. A
 * touch down grabs a hand within five degrees of the touch, moves rotate it, and lifting after a
 * drag snaps the hour hand to agree with the minutes and animates it there one degree per frame.
 * Drawable bounds are computed lazily in layoutHands, which the constructor and each onDraw call
 * and onSizeChanged resets. getTimeHour and getTimeMinute turn the angles back into a 12-hour
 * time, and a HandChangeListener hears when a touch switches the selected hand.
 */
package com.app.meizuapp.ui.compundviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.UiUtils;
import com.renvaria.android.titanconnected.R;

public class AnalogClockAdjustViewHours extends View {
    private static final String TAG = "AnalogClockAdjustViewHours";
    private Drawable dialDrawable;
    private Drawable hourDrawable, minuteDrawable;
    private Drawable hourSelectedDrawable, minuteSelectedDrawable;
    private Drawable hourTouchDrawable, minuteTouchDrawable, touchSelectedDrawable;

    private Drawable centerDrawable;
    private int dialWidth;
    private int dialHeight;
    private int centerX;
    private int centerY;
    /**
     * Hand rotations in degrees clockwise from twelve o'clock, as passed to Canvas.rotate.
     */
    private float minuteAngle;
    private float hourAngle;
    private int viewWidth;
    private int viewHeight;
    /**
     * Factor below 1 when the view is smaller than the dial; onDraw then scales the canvas about
     * the centre.
     */
    private float scale;
    private static final String LOG_TAG = "AnalogClockAdjustViewHours";
    private Time time;
    /**
     * Stays false until layout gives a nonzero centre, so layoutHands recomputes bounds on every
     * draw until then.
     */
    private boolean sizeComputed;
    /**
     * Degrees the hour hand moves per animation frame, and the distance at which the animation
     * ends.
     */
    private final float unitScale = 1;
    private final float fullCircle = 360;
    /**
     * While set, onDraw steps hourAngle toward hourTargetAngle.
     */
    private boolean isAnimating;
    private float hourTargetAngle;
    // Angle tolerance in degrees for grabbing a hand with a touch
    private final float snapThreshold = 5;
    private boolean isDragging;
    private boolean hasMoved;
    private float minuteValue;
    private float hourValue;
    /**
     * 0 means the hour hand is selected, drawn and dragged; 1 means the minute hand.
     */
    private int selectedHand = 0;
    /**
     * Hands extend 12dp past the centre, so their pivot lies that far above the bottom of each
     * hand image.
     */
    final private int handOffset = UiUtils.dpToPx(
            getContext(), 12);


    /**
     * The listener is called with the new selectedHand when a touch moves the selection to the
     * other hand; setHand does not call it.
     */
    public void setHandChange(HandChangeListener handChange) {
        this.handListener = handChange;
    }

    HandChangeListener handListener;


    public interface HandChangeListener {
        public void onHandChanged(int handID);
    }

    public AnalogClockAdjustViewHours(Context context) {
        this(context, null);
    }

    public AnalogClockAdjustViewHours(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads all drawables and starts the hands at the current time; e.g. 14:30 gives minuteAngle
     * 30 / 60 * 360 = 180 and hourValue 14.5, so hourAngle = 14.5 / 12 * 360 % 360 = 75. The
     * layoutHands call here fills dialWidth and dialHeight, which onMeasure needs before the first
     * layout.
     */
    @SuppressWarnings("deprecation")
    public AnalogClockAdjustViewHours(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        Resources r = getContext().getResources();
        if (dialDrawable == null || hourDrawable == null ||
                minuteDrawable == null || minuteSelectedDrawable == null ||
                hourSelectedDrawable == null || centerDrawable == null) {
            dialDrawable = r.getDrawable(R.drawable.clock_adjust_dial);
            hourDrawable = r.getDrawable(R.drawable.clock_adjust_hour);
            minuteDrawable = r.getDrawable(R.drawable.clock_adjust_minute);
            hourSelectedDrawable = r.getDrawable(R.drawable.clock_adjust_hour_sel);
            minuteSelectedDrawable = r.getDrawable(R.drawable.clock_adjust_minute_sel);
            hourTouchDrawable = r.getDrawable(R.drawable.clock_touch_unsel);
            minuteTouchDrawable = r.getDrawable(R.drawable.clock_touch_unsel);
            touchSelectedDrawable = r.getDrawable(R.drawable.clock_touch_unsel);
            centerDrawable = r.getDrawable(R.drawable.clock_adjust_center);
        }
        sizeComputed = false;
        hasMoved = false;

        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        int initialHour;
        float initialMinutes;
        initialHour = time.hour;
        initialMinutes = time.minute;
        minuteValue = initialMinutes;
        minuteAngle = initialMinutes / 60 * 360 % 360;
        hourValue = initialHour + (initialMinutes / 60);
        hourAngle = (hourValue / 12) * 360 % 360;

        layoutHands();
    }

    /**
     * Places every drawable pointing up to twelve o'clock around the view centre, and onDraw
     * rotates the canvas to turn them. The dial is centred at its intrinsic size, the hands run
     * upward from handOffset below the centre, and the touch handles sit just above the top edge
     * of the dial. Example: a 300 px wide view with a 400 px dial gives scale 0.75.
     */
    private void layoutHands() {
        if (!sizeComputed) {
            dialWidth = dialDrawable.getIntrinsicWidth();
            dialHeight = dialDrawable.getIntrinsicHeight();

            centerX = (getRight() - getLeft()) / 2;
            centerY = (getBottom() - getTop()) / 2;

            if (centerX != 0 && centerY != 0) {
                sizeComputed = true;
            }

            viewWidth = getRight() - getLeft();
            viewHeight = getBottom() - getTop();
            scale = 1;
            if (viewWidth < dialWidth || viewHeight < dialHeight) {
                scale = Math.min((float) viewWidth / (float) dialWidth,
                        (float) viewHeight / (float) dialHeight);
            }

            dialDrawable.setBounds(centerX - (dialWidth / 2), centerY
                    - (dialHeight / 2), centerX + (dialWidth / 2), centerY
                    + (dialHeight / 2));
            int minuteWidth = minuteDrawable.getIntrinsicWidth();
            minuteDrawable.setBounds(centerX - (minuteWidth / 2), centerY - minuteDrawable.getIntrinsicHeight() + handOffset,
                    centerX + (minuteWidth / 2), centerY
                            + handOffset);
            int minuteWidthSelected = minuteSelectedDrawable.getIntrinsicWidth();
            minuteSelectedDrawable.setBounds(centerX - (minuteWidthSelected / 2), centerY - minuteSelectedDrawable.getIntrinsicHeight() + handOffset,
                    centerX + (minuteWidthSelected / 2), centerY
                            + handOffset);

            int hourWidth = hourDrawable.getIntrinsicWidth();
            hourDrawable.setBounds(centerX - (hourWidth / 2), centerY - hourDrawable.getIntrinsicHeight() + handOffset,
                    centerX + (hourWidth / 2), centerY
                            + handOffset);
            int hourWidthSelected = hourSelectedDrawable.getIntrinsicWidth();
            hourSelectedDrawable.setBounds(centerX - (hourWidthSelected / 2), centerY - hourSelectedDrawable.getIntrinsicHeight() + handOffset,
                    centerX + (hourWidthSelected / 2), centerY
                            + handOffset);
            int touchWidthSelected = (int) ((touchSelectedDrawable.getIntrinsicWidth()) / 1.5);
            touchSelectedDrawable.setBounds(centerX - (touchWidthSelected / 2), (centerY - (dialHeight / 2)) - touchSelectedDrawable.getIntrinsicHeight(),
                    centerX + touchWidthSelected, touchSelectedDrawable.getIntrinsicHeight() + (centerY - (dialHeight / 2)) - touchSelectedDrawable.getIntrinsicHeight());
            int touchWidthHour = (int) ((hourTouchDrawable.getIntrinsicWidth()) / 1.5);
            hourTouchDrawable.setBounds(centerX - (touchWidthHour / 2), (centerY - (dialHeight / 2)) - touchSelectedDrawable.getIntrinsicHeight(),
                    centerX + touchWidthHour,
                    touchSelectedDrawable.getIntrinsicHeight() + (centerY - (dialHeight / 2)) - touchSelectedDrawable.getIntrinsicHeight());

            int touchWidthMinute = (int) ((minuteTouchDrawable.getIntrinsicWidth()) / 1.5);
            minuteTouchDrawable.setBounds(centerX - (touchWidthMinute / 2), (centerY - (dialHeight / 2)) - touchSelectedDrawable.getIntrinsicHeight(),
                    centerX + touchWidthMinute,
                    touchSelectedDrawable.getIntrinsicHeight() + (centerY - (dialHeight / 2)) - touchSelectedDrawable.getIntrinsicHeight());
            int centerDrawableWidth = centerDrawable.getIntrinsicWidth();
            int centerDrawableHeight = centerDrawable.getIntrinsicHeight();
            centerDrawable.setBounds(centerX - (centerDrawableWidth / 2), centerY - (centerDrawableHeight / 2),
                    centerX + (centerDrawableWidth / 2), centerY + (centerDrawableHeight / 2));

            invalidate();
        }
    }

    /**
     * True when the angles are under snapThreshold apart, either directly or across 0/360; e.g.
     * 358 and 2 differ by 356, and 360 - 356 = 4 < 5, so they count as near.
     */
    private boolean isNearAngle(float a1, float a2) {
        float diff = a1 - a2;
        return (Math.abs(diff) < snapThreshold)
                || (fullCircle - Math.abs(diff) < snapThreshold);
    }

    /**
     * After a drag, keeps the minute angle and recomputes the hour target as the whole hour under
     * the hour hand plus the minute fraction. Example: hourAngle 100 and minuteAngle 180 give
     * minuteValue 30, hourValue (int)(100 / 360 * 12) = 3 plus 0.5 = 3.5, and a target of 105
     * degrees; because the hand is more than one degree away, it takes a first step here and
     * onDraw animates the rest.
     */
    public void snapHands() {
        hasMoved = false;
        if (isDragging) {
            minuteAngle = minuteAngle % fullCircle;
            hourAngle = hourAngle % fullCircle;
            minuteValue = (minuteAngle / 360) * 60;
            hourValue = (int) (hourAngle / 360 * 12);
            hourValue = hourValue + (minuteValue / 60);
            hourTargetAngle = (hourValue / 12) * 360;
            hourTargetAngle = hourTargetAngle % fullCircle;
            if (Math.abs(hourAngle - hourTargetAngle) > unitScale) {
                isAnimating = true;
                if (hourAngle < hourTargetAngle) {
                    hourAngle += unitScale;
                } else {
                    hourAngle -= unitScale;
                }
            } else {
                hourAngle = hourTargetAngle;
            }
            isDragging = false;
            invalidate();
        }
    }

    /**
     * Turns the touch point into a clockwise angle from twelve o'clock. The atan of |dy| / |dx|
     * gives the angle from the horizontal, and each quadrant maps it: right-above to 90 - a,
     * right-below to 90 + a, left-below to 270 - a, left-above to 270 + a. A point straight right
     * of the centre gives a = 0 and angle 90. The selected hand is tried first; otherwise a touch
     * near the other hand selects it and notifies the listener, and a touch near neither hand
     * starts no drag.
     */
    public void beginDrag(float x1, float y1) {
        double tan = Math.atan(Math.abs(y1 - centerY)
                / Math.abs(x1 - centerX));
        int angle = (int) (tan * 180 / Math.PI);
        boolean flag1 = false;
        boolean flag2 = false;
        if (x1 > centerX) {
            flag1 = true;
        }
        if (y1 < centerY) {
            flag2 = true;
        }
        if (flag1 && flag2) {
            angle = 90 - angle;
        } else if (flag1 && !flag2) {
            angle = 90 + angle;
        } else if (!flag1 && !flag2) {
            angle = 270 - angle;
        } else if (!flag1 && flag2) {
            angle = 270 + angle;
        }
        if (selectedHand == 0 && isNearAngle(hourAngle, angle)) {
            isDragging = true;
        } else if (selectedHand == 1 && isNearAngle(minuteAngle, angle)) {
            isDragging = true;
        } else if (selectedHand != 0 && isNearAngle(hourAngle, angle)) {
            selectedHand = 0;
            isDragging = true;
            if (handListener != null) {
                handListener.onHandChanged(selectedHand);
            }
        } else if (selectedHand != 1 && isNearAngle(minuteAngle, angle)) {
            selectedHand = 1;
            if (handListener != null) {
                handListener.onHandChanged(selectedHand);
            }
            isDragging = true;
        } else {
            isDragging = false;
        }
        if (isDragging) {
            if (!hasMoved) {
                hasMoved = true;

            }
            // Grabbing the hour hand stops any running snap animation, so the animation does not
            // move the hand during the drag.
            if (selectedHand == 0) {
                isAnimating = false;
            }
        }

        invalidate();
    }

    /**
     * Uses the same quadrant mapping as beginDrag, with Integer null/1 flags in place of booleans.
     * The hour hand follows the finger freely; the minute hand is cut down to a multiple of 6
     * degrees, one minute, e.g. 100 degrees becomes 96, minute 16.
     */
    public void dragHand(float x1, float y1) {
        if (isDragging) {
            double tan = Math.atan(Math.abs(y1 - centerY)
                    / Math.abs(x1 - centerX));
            int angle = (int) (tan * 180 / Math.PI);
            Integer flag1 = null;
            Integer flag2 = 1;
            if (x1 > centerX) {
                flag1 = 1;
            }
            if (y1 >= centerY) {
                flag2 = null;
            }
            if (flag1 != null && flag2 != null) {
                angle = 90 - angle;
            } else if (flag1 != null && flag2 == null) {
                angle = 90 + angle;
            } else if (flag1 == null && flag2 == null) {
                angle = 270 - angle;
            } else if (flag1 == null && flag2 != null) {
                angle = 270 + angle;
            }

            switch (selectedHand) {
                case 0:
                    hourAngle = angle % fullCircle;
                    break;
                case 1:
                    minuteAngle = (angle - (angle % 6)) % fullCircle;
//                    now snapping to 180
//                    if it is between 2 and 358 on either side of 180
//                    snap to 180
                    if(minuteAngle >= 2.0f && minuteAngle <= 358.0f) {
                        if(minuteAngle > 178.0f && minuteAngle < 182.0f) {
                            minuteAngle = 180.0f;
                        }
                    }
                    break;
            }
            invalidate();
        }
    }

    /**
     * Truncates to an hour from 0 to 11 and overwrites hourValue; e.g. 75 degrees gives 2.5,
     * returned as 2.
     */
    public int getTimeHour() {
        hourValue = hourAngle % 360 * 12 / 360;
        return (int) hourValue;
    }

    /**
     * Six degrees per minute; e.g. 96 degrees gives 16.
     */
    public int getTimeMinute() {
        minuteValue = minuteAngle % 360 * 60 / 360;
        return (int) minuteValue;
    }

    /**
     * Bounds are refreshed first, so the first draw after a resize uses the new centre. Only the
     * selected hand is drawn, rotated by that hand's angle, and its touch handle uses the selected
     * style while a drag is in progress.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutHands();
        if (scale < 1) {
            canvas.save();
            canvas.scale(scale, scale, centerX, centerY);
        }
        dialDrawable.draw(canvas);
        canvas.save();
        if (selectedHand == 0) {
            canvas.rotate(minuteAngle, centerX, centerY);
            canvas.restore();
            canvas.save();
            canvas.rotate(hourAngle, centerX, centerY);
            if (isDragging) {
                touchSelectedDrawable.draw(canvas);
            } else {
                minuteTouchDrawable.draw(canvas);
            }

            hourSelectedDrawable.draw(canvas);
            centerDrawable.draw(canvas);
            canvas.restore();
        } else {
            canvas.rotate(hourAngle, centerX, centerY);
            canvas.restore();
            canvas.save();
            canvas.rotate(minuteAngle, centerX, centerY);
            if (isDragging) {
                touchSelectedDrawable.draw(canvas);
            } else {
                minuteTouchDrawable.draw(canvas);
            }

            minuteSelectedDrawable.draw(canvas);
            centerDrawable.draw(canvas);
            canvas.restore();
        }
        canvas.save();
        canvas.restore();
        if (scale < 1) {
            canvas.restore();
        }
        // Each frame moves the hour hand one degree toward its target and schedules another frame
        // 20 ms later; once the hand is within one degree it lands exactly on the target.
        if (isAnimating) {
            if (Math.abs(hourAngle - hourTargetAngle) <= unitScale) {
                hourAngle = hourTargetAngle;
                isAnimating = false;
            } else {
                if (hourAngle < hourTargetAngle) {
                    hourAngle += unitScale;
                } else {
                    hourAngle -= unitScale;
                }
            }
            postInvalidateDelayed(20);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Makes layoutHands recompute the bounds for the new size on the next draw.
        sizeComputed = false;
    }

    /**
     * Asks for the dial's intrinsic size, shrunk uniformly when a bounded spec is smaller; e.g. a
     * width limit of 200 for a 400 px dial gives scale 0.5 on both axes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float xScale = 1f;
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < dialWidth) {
            xScale = (float) widthSize / (float) dialWidth;
        }

        float yScale = 1f;
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < dialHeight) {
            yScale = (float) heightSize / (float) dialHeight;
        }

        float scale = Math.min(xScale, yScale);

        setMeasuredDimension(
                resolveSizeAndState((int) (dialWidth * scale),
                        widthMeasureSpec, 0),
                resolveSizeAndState((int) (dialHeight * scale),
                        heightMeasureSpec, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x1 = motionEvent.getX();
        float y1 = motionEvent.getY();
        // Down, move and up/cancel map to beginDrag, dragHand and snapHands; all three are
        // consumed so the view keeps receiving the gesture.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beginDrag(x1, y1);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snapHands();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragHand(x1, y1);
                return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Selects the hand to draw and drag from outside (0 hour, 1 minute), without notifying
     * handListener.
     */
    public void setHand(int position) {
        this.selectedHand = position;
        invalidate();
    }
}
