/*
 * Custom view that shows a clock dial with one movable hand at a time and lets the user drag the
 * hour or minute hand to set a time, starting from the current time. Touch events flow from
 * onTouchEvent into three steps: onTouchDown picks the hand whose angle is within tolerance of the
 * touch, onTouchMove rotates that hand, and onTouchRelease brings the hour hand into line with the
 * minutes. onDraw computes drawable bounds through updateLayout once the view has a size, draws
 * the selected hand rotated about the centre, and steps any pending hour-hand animation one degree
 * per frame. Callers read the result through getTimeHour and getTimeMinute.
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

public class AnalogClockAdjustViewMinutes extends View {

    private static final String TAG = "AnalogClockAdjustViewMinutes";
    private static final String TAG_COPY = "AnalogClockAdjustViewMinutes";

    private final float scaleFactor = 1.0f;
    private final float fullCircleDegrees = 360f;
    /**
     * Half-width, in degrees, of the angular window within which a touch grabs a hand; isNearAngle
     * applies it on both sides and across the 0/360 wrap.
     */
    private final float touchToleranceDegrees = 5f;
    /**
     * Distance in pixels (12dp) that each hand's base extends below the centre point; set once in
     * the constructor and used in every hand bound.
     */
    private final int handOffset;


    private Drawable dialDrawable;
    private Drawable hourDrawable;
    private Drawable minuteDrawable;
    private Drawable hourSelectedDrawable;
    private Drawable minuteSelectedDrawable;
    private Drawable touchDrawableBackup;
    private Drawable touchDrawableSelected;
    private Drawable centerDrawable;

    private int viewWidth;
    private int viewHeight;
    private int dialWidth;
    private int dialHeight;
    private float scale;
    private int centerX;
    private int centerY;
    private Time time;
    /**
     * Hand angles are measured clockwise from 12 o'clock in degrees, which matches the direction
     * of Canvas.rotate in onDraw.
     */
    private float hourAngle;
    /**
     * Angle at which onTouchRelease wants the hour hand to settle; onDraw moves hourAngle toward
     * it while needsAnimation is set.
     */
    private float targetHourAngle;
    private float minuteAngle;
    private boolean layoutReady;
    private boolean touchActive;
    /**
     * True while a touch has grabbed a hand; it gates onTouchMove and picks the selected touch
     * indicator in onDraw.
     */
    private boolean touchingHand;
    private float hourValue;
    private float minute;
    private boolean needsAnimation;
    private Drawable touchDrawableUnselected;

    /**
     * Currently selected hand: 0 = hour, 1 = minute.
     */
    private int handMode = 1;

    /**
     * Registers the single callback told when a touch switches the selected hand; setHand does not
     * call it.
     */
    public void setHandChange(HandChangeListener listener) {
        this.listener = listener;
    }

    HandChangeListener listener;

    public static interface HandChangeListener {

        /**
         * Receives the new handMode, 0 for hour or 1 for minute.
         */
        public void onHandChanged(int handType);
    }

    public AnalogClockAdjustViewMinutes(Context context) {
        this(context, null /* attributeSet */);
    }

    public AnalogClockAdjustViewMinutes(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0 /* defaultStyle */);
    }

    public AnalogClockAdjustViewMinutes(Context context, AttributeSet attributeSet,
                                        int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        handOffset = UiUtils.dpToPx(getContext(), 12f);
        // Start off in minute hand manipulation mode.
        handMode = 1;
        needsAnimation = false;
        Resources resources = getContext().getResources();
        if (dialDrawable == null || hourDrawable == null || minuteDrawable == null || hourSelectedDrawable
                == null || minuteSelectedDrawable == null || centerDrawable == null) {
            dialDrawable = resources.getDrawable(R.drawable.clock_adjust_dial);
            hourDrawable = resources.getDrawable(R.drawable.clock_adjust_hour);
            minuteDrawable = resources.getDrawable(R.drawable.clock_adjust_minute);
            hourSelectedDrawable = resources.getDrawable(R.drawable.clock_adjust_hour_sel);
            minuteSelectedDrawable = resources.getDrawable(R.drawable.clock_adjust_minute_sel);
            touchDrawableBackup = resources.getDrawable(R.drawable.clock_touch_unsel);
            touchDrawableUnselected = resources.getDrawable(R.drawable.clock_touch_unsel);
            touchDrawableSelected = resources.getDrawable(R.drawable.clock_touch_unsel);
            centerDrawable = resources.getDrawable(R.drawable.clock_adjust_center);
        }
        layoutReady = false; // Layout is computed once the view has a non-zero size.
        touchActive = false;
        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        int hour = time.hour;
        minute = time.minute;

        minuteAngle = (minute / 60f) * fullCircleDegrees % fullCircleDegrees;
        hourValue = (float) hour + (minute / 60f);
        // Example: at 14:30 the minute hand is at 180 degrees, hourValue is 14.5, and the hour
        // hand is at 435 % 360 = 75 degrees, which folds the 24-hour clock onto 12 hours.
        hourAngle = (hourValue / 12f) * fullCircleDegrees % fullCircleDegrees;

        // With no size yet this only records the dial's intrinsic size for onMeasure; layoutReady
        // stays false, so onDraw computes the bounds later.
        updateLayout();
    }

    /**
     * Performs the measurements needed to center the dial.
     */
    private void updateLayout() {
        // Bounds are computed only until both centres are non-zero; onSizeChanged clears
        // layoutReady so a later size change recomputes them.
        if (!layoutReady) {
            dialWidth = dialDrawable.getIntrinsicWidth();
            dialHeight = dialDrawable.getIntrinsicHeight();
            centerX = (getRight() - getLeft()) / 2;
            centerY = (getBottom() - getTop()) / 2;
            if (centerX != 0 && centerY != 0) {
                layoutReady = true;
            }
            viewWidth = (getRight() - getLeft());
            viewHeight = (getBottom() - getTop());
            scale = 1.0f;
            // Scale only shrinks, never enlarges: a 300x500 view with a 400x400 dial gives
            // min(0.75, 1.25) = 0.75.
            if (viewWidth < dialWidth || viewHeight < dialHeight) {
                scale = Math.min((float) viewWidth / dialWidth, (float) viewHeight / dialHeight);
            }
            dialDrawable.setBounds(centerX - dialWidth / 2, centerY - dialHeight / 2, centerX +
                    dialWidth / 2, centerY + dialHeight / 2);

            // Each hand is bounded pointing straight up from the centre, with its base handOffset
            // below it; onDraw rotates the canvas to aim it.
            minuteDrawable.setBounds(centerX - minuteDrawable.getIntrinsicWidth() / 2, centerY -
                    minuteDrawable.getIntrinsicHeight() + handOffset, centerX + minuteDrawable
                    .getIntrinsicWidth() / 2, centerY + handOffset);

            minuteSelectedDrawable.setBounds(centerX - minuteSelectedDrawable.getIntrinsicWidth()
                    / 2, centerY - minuteSelectedDrawable.getIntrinsicHeight() + handOffset,
                    centerX + minuteSelectedDrawable.getIntrinsicWidth() / 2, centerY +
                    handOffset);

            hourDrawable.setBounds(centerX - hourDrawable.getIntrinsicWidth() / 2, centerY -
                    hourDrawable.getIntrinsicHeight() + handOffset, centerX + hourDrawable
                    .getIntrinsicWidth() / 2, centerY + handOffset);

            hourSelectedDrawable.setBounds(centerX - hourSelectedDrawable.getIntrinsicWidth() / 2,
                    centerY - hourSelectedDrawable.getIntrinsicHeight() + handOffset, centerX +
                            hourSelectedDrawable.getIntrinsicWidth() / 2, centerY +
                    handOffset);
            // The touch indicator's vertical span ends at the top of the dial, so when it rotates
            // with the hand it rides around the rim.
            touchDrawableSelected.setBounds(centerX - (int) (touchDrawableSelected
                    .getIntrinsicWidth() / 1.5) / 2, centerY - dialHeight / 2 - touchDrawableSelected
                    .getIntrinsicHeight(), centerX + (int) (touchDrawableSelected
                    .getIntrinsicWidth() / 1.5), centerY - dialHeight / 2 -
                    touchDrawableSelected
                            .getIntrinsicHeight() + touchDrawableSelected.getIntrinsicHeight());

            touchDrawableBackup.setBounds(centerX - (int) (touchDrawableBackup
                    .getIntrinsicWidth() / 1.5) / 2, centerY - dialHeight / 2 - touchDrawableSelected
                    .getIntrinsicHeight(), centerX + (int) (touchDrawableBackup
                    .getIntrinsicWidth() / 1.5), centerY - dialHeight / 2 -
                    touchDrawableSelected
                            .getIntrinsicHeight() + touchDrawableSelected.getIntrinsicHeight());

            touchDrawableUnselected.setBounds(centerX - (int) (touchDrawableUnselected
                    .getIntrinsicWidth() / 1.5) / 2, centerY - dialHeight / 2 - touchDrawableSelected
                    .getIntrinsicHeight(), centerX + (int) (touchDrawableUnselected
                    .getIntrinsicWidth() / 1.5), centerY - dialHeight / 2 -
                    touchDrawableSelected
                            .getIntrinsicHeight() + touchDrawableSelected.getIntrinsicHeight());

            centerDrawable.setBounds(centerX - centerDrawable.getIntrinsicWidth() / 2, centerY -
                    centerDrawable.getIntrinsicHeight() / 2, centerX +
                    centerDrawable.getIntrinsicWidth() / 2, centerY +
                    centerDrawable.getIntrinsicHeight() / 2);

            invalidate();
        }
    }

    /**
     * Calculates whether the tested angle is "near enough" to the hand angle to
     * be considered a touch.
     */
    private boolean isNearAngle(float handAngle, float testAngle) {
        // Example: a hand at 358 and a touch at 2 differ by 356, and 360 - 356 = 4 is under the
        // 5-degree tolerance, so a touch just past 12 o'clock still grabs the hand.
        float difference = handAngle - testAngle;
        return (Math.abs(difference) < touchToleranceDegrees) || (fullCircleDegrees - Math.abs
                (difference) < touchToleranceDegrees);
    }

    /**
     * Handles stopping of touch interactions and moves the hour hand to the
     * position matching the selected hour and minute.
     */
    public void onTouchRelease() {
        touchActive = false;
        if (touchingHand) {
            // Force the angles into the correct range.
            minuteAngle %= fullCircleDegrees;
            hourAngle %= fullCircleDegrees;
            minute = (minuteAngle / fullCircleDegrees) * 60f;
            // The whole hour comes from the hour hand and the fraction from the minute hand, so
            // the hour hand ends up consistent with the chosen minutes.
            hourValue = (int) (hourAngle / fullCircleDegrees * 12);
            hourValue = hourValue + minute / 60;
            // Example: hourAngle 75 and minuteAngle 90 give minute 15, hourValue 2 + 0.25 = 2.25
            // and a target of 67.5, so the hand starts stepping down by 1 degree.
            targetHourAngle = (hourValue / 12f) * fullCircleDegrees;
            targetHourAngle %= fullCircleDegrees;
            // Gaps over one degree are animated one degree at a time, and onDraw continues the
            // steps; smaller gaps snap at once.
            if (Math.abs(hourAngle - targetHourAngle) > 1) {
                needsAnimation = true;
                if (hourAngle < targetHourAngle) {
                    hourAngle += 1;
                } else {
                    hourAngle -= 1;
                }
            } else {
                hourAngle = targetHourAngle;
            }
            touchingHand = false;
            invalidate();
        }
    }

    public void onTouchDown(float touchX, float touchY) {
        // Converts the touch to a clockwise angle from 12 o'clock: atan gives the angle from the
        // horizontal axis (0 to 90), and the quadrant then sets the offset.
        int touchedAngle = (int) (180.0F * Math.atan(Math.abs(touchY - centerY) / Math.abs
                (touchX - centerX)) / 3.141592653589793D);
        // s1 marks touches right of the centre and s2 marks touches above it, since screen y grows
        // downward.
        int s1 = touchX > centerX ? 1 : 0;
        int s2 = touchY < centerY ? 1 : 0;
        if (s1 != 0 && s2 != 0) {
            touchedAngle = 90 - touchedAngle;
        } else if (s1 != 0 && s2 == 0) {
            // Example: a touch directly right of the centre has atan 0 and is not above, giving 90
            // + 0 = 90 (3 o'clock); a touch straight above divides by zero to infinity, so atan is
            // 90 and the angle is 270 + 90 = 360.
            touchedAngle += 90;
        } else if (s1 == 0 && s2 == 0) {
            touchedAngle = 270 - touchedAngle;
        } else if (s1 == 0 && s2 != 0) {
            touchedAngle += 270;
        }
        // The selected hand wins when both hands are near the touch; otherwise a touch near the
        // other hand switches handMode and notifies the listener.
        if ((handMode == 0) && isNearAngle(hourAngle, touchedAngle)) {
            touchingHand = true;
        } else if (handMode == 1 && isNearAngle(minuteAngle, touchedAngle)) {
            touchingHand = true;
        } else if ((handMode != 0) && isNearAngle(hourAngle, touchedAngle)) {
            handMode = 0;
            touchingHand = true;
            if (listener != null) {
                listener.onHandChanged(handMode);
            }
        } else if ((handMode != 1) && isNearAngle(minuteAngle, touchedAngle)) {
            handMode = 1;
            if (listener != null) {
                listener.onHandChanged(handMode);
            }
            touchingHand = true;
        } else {
            // A touch away from both hands leaves handMode unchanged, and onTouchMove then ignores
            // the drag.
            touchingHand = false;
        }
        if (touchingHand && !touchActive) {
            touchActive = true;
        }
        if (touchingHand && handMode == 0) {
            // Cancels any hour-hand settling left from the last release, so it does not fight the
            // new drag.
            needsAnimation = false;
        }

        invalidate();
    }

    public void onTouchMove(float touchX, float touchY) {
        if (touchingHand) {
            // Uses the same clockwise-from-12 conversion as onTouchDown, with null marking the
            // left or lower side.
            int touchedAngle = (int) (180.0F * Math.atan(Math.abs(touchY - centerY) / Math.abs
                    (touchX - centerX)) / 3.141592653589793D);
            Integer s1 = touchX > centerX ? 1 : null;
            Integer s2 = touchY < centerY ? 1 : null;
            if (s1 != null && s2 != null) {
                touchedAngle = 90 - touchedAngle;
            } else if (s1 != null && s2 == null) {
                touchedAngle += 90;
            } else if (s1 == null && s2 == null) {
                touchedAngle = 270 - touchedAngle;
            } else if (s1 == null && s2 != null) {
                touchedAngle += 270;
            }
            switch (handMode) {
                case 0:
                    // The hour hand follows the finger freely at whole-degree resolution.
                    hourAngle = touchedAngle % fullCircleDegrees;
                    break;
                case 1:
                    // Minute hand moves in whole-minute (6 degree) steps.
                    minuteAngle = (touchedAngle - (touchedAngle % 6)) % fullCircleDegrees;
                    // Example: a touch at 47 degrees gives 47 - 5 = 42, which is 7 minutes; a
                    // touch at 360 becomes 0.
                    if (minuteAngle >= 2.0 && minuteAngle <= 358.0) {
                        if (minuteAngle > 178.0 && minuteAngle < 182.0) {
                            minuteAngle = 180;
                        }
                    }
                    break;
            }
            invalidate();
        }
    }

    /**
     * Gets the hour of the day based on the hour hand angle.
     */
    public int getTimeHour() {
        // Truncates rather than rounds, so 75 degrees (2.5 hours) reports 2; it also overwrites
        // hourValue, and AM or PM is not represented.
        hourValue = ((hourAngle % fullCircleDegrees) * 12f) / fullCircleDegrees; // hours 0-11
        return (int) hourValue;
    }

    /**
     * Gets the minute of the hour based on the minute hand angle.
     */
    public int getTimeMinute() {
        // Example: 90 degrees gives 15; because drags snap to 6-degree steps, dragged values come
        // out as exact minutes.
        minute = ((minuteAngle % fullCircleDegrees) * 60f) / fullCircleDegrees; // minutes 0-59

        return (int) minute;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are computed here once the view has a size, because the constructor runs before
        // layout.
        updateLayout();
        if (scale < 1f) {
            canvas.save();
            //Scale it to fit when we don't have enough width/height
            canvas.scale(scale, scale, centerX, centerY);
        }
        dialDrawable.draw(canvas);
        canvas.save();
        //Only the selected hand is drawn
        if (handMode == 0) {
            canvas.rotate(minuteAngle, centerX, centerY);
            canvas.restore();
            canvas.save();
            // The touch indicator, the selected hand and the centre cap share this rotation, so
            // the indicator stays above the rim in line with the hand.
            canvas.rotate(hourAngle, centerX, centerY);
            if (touchingHand) {
                touchDrawableSelected.draw(canvas);
            } else {
                touchDrawableUnselected.draw(canvas);
            }
            hourSelectedDrawable.draw(canvas);
            centerDrawable.draw(canvas);
            canvas.restore();
        } else {
            canvas.rotate(hourAngle, centerX, centerY);
            canvas.restore();
            canvas.save();
            canvas.rotate(minuteAngle, centerX, centerY);
            if (touchingHand) {
                touchDrawableSelected.draw(canvas);
            } else {
                touchDrawableUnselected.draw(canvas);
            }
            minuteSelectedDrawable.draw(canvas);
            centerDrawable.draw(canvas);
            canvas.restore();
        }
        canvas.save();
        canvas.restore();
        if (scale < 1f) {
            canvas.restore();
        }
        // Step the hour hand towards its target angle.
        if (needsAnimation) {
            // One degree per frame with a 20 ms repost gives about 50 degrees per second, so a
            // 7.5-degree gap settles in about seven frames.
            if (Math.abs(hourAngle - targetHourAngle) <= 1) {
                hourAngle = targetHourAngle;
                needsAnimation = false;
            } else {
                if (hourAngle < targetHourAngle) {
                    hourAngle += 1;
                } else {
                    hourAngle -= 1;
                }
            }
            postInvalidateDelayed(20);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces updateLayout to recompute the centre, scale and bounds on the next draw.
        layoutReady = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Test for available space
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // dialWidth and dialHeight are set by the constructor's updateLayout call, so they are
        // available before the first measure.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1f;
        float heightScale = 1f;

        // Determine minimum scale to fit the available space
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            if (widthSize < dialWidth) {
                widthScale = widthSize / (float) dialWidth;
            }
        }

        if (heightMode != MeasureSpec.UNSPECIFIED) {
            if (heightSize < dialHeight) {
                heightScale = heightSize / (float) dialHeight;
            }
        }

        // Example: an exact 300 px width, an unspecified height and a 400x400 dial give scale
        // 0.75, which requests 300x300; resolveSizeAndState then fits each value to its spec.
        float scale = Math.min(widthScale, heightScale);

        int chosenWidth = (int) (scale * dialWidth);
        int chosenHeight = (int) (scale * dialHeight);

        setMeasuredDimension(
                resolveSizeAndState(chosenWidth, widthMeasureSpec, 0),
                resolveSizeAndState(chosenHeight, heightMeasureSpec, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(touchX, touchY);
                // Consuming the down event is what lets this view receive the following move and
                // up events.
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture settles the hands the same way as a release.
            case MotionEvent.ACTION_CANCEL:
                onTouchRelease();
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(touchX, touchY);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setHand(int hand) {
        // Changes the selected hand without notifying the listener; onDraw draws any value other
        // than 0 as the minute hand.
        handMode = hand;
        invalidate();
    }

}
