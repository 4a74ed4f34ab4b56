/*
 * Draws a clock dial with one selectable hand, hour or minute, that the user turns by dragging,
 * and reports the resulting angles and time values. Angles are degrees clockwise from 12 o'clock,
 * computed from the touch point relative to the view center. A press grabs a hand only within 5
 * degrees of its current angle, and a drag moves the grabbed hand. On release the hour hand is
 * recomputed from its whole hour plus the minute hand's share, and onDraw moves it there one
 * degree per frame. Drawable bounds are laid out once the view has a size and again after any size
 * change.
 */
package renvaria.com.ss01.ui.compundviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ContactHelper;
import com.renvaria.android.titanconnected.R;
import android.support.v4.content.ContextCompat;

public class AnalogClockAdjustView extends View {

  /**
   * Set only when the handtype attribute is 2; it shifts the selected minute hand and the nubs.
   */
  private boolean hasInvertedLayout;

  public void setHandChange(HandChangeListener handChange) {
    this.handChangeListener = handChange;
  }

  public interface HandChangeListener {
    void onHandTypeChanged(int hand);
  }

  /**
   * Called only when a press switches the selected hand, not by setHand.
   */
  HandChangeListener handChangeListener;
  private static final String TAG_NAME = "AnalogClockAdjustView";
  private static final int HOUR_HAND_SELECTED = 0;
  private static final int MINUTES_HAND_SELECTED = 1;
  private float hourValue, minuteValue;
  private int handTypeValue;
  /**
   * 0: Hour Hand Selected, 1: Minute Hand Selected
   */
  private int handType = 0;
  /**
   * True from a press that grabbed a hand until its release; it gates dragging and picks the
   * pressed nub.
   */
  private boolean isTouching;
  private Time time;
  private final float minScale;
  /**
   * touchTolerance is how many degrees from a hand a press may land and still grab it.
   */
  private final float fullCircle, touchTolerance;
  private float hourHandDegrees, minuteHandDegrees;
  /**
   * Distance the bottom end of each hand extends below the center, which is the rotation pivot.
   */
  private final int handOffset;
  private static final String TAG = "AnalogClockAdjustView";
  private Drawable dialDrawable;
  private Drawable hourHandSelected;
  private Drawable hourHandUnselected;
  private Drawable minuteHandSelected;
  private Drawable minuteHandUnselected;
  private Drawable nubPressed;
  private Drawable nubUnselected;
  private Drawable nubSelected;
  private int dialHeight;
  private int dialWidth;
  private int centerX;
  private int centerY;
  private int viewWidth, viewHeight;
  private float scale;
  private boolean boundsReady;
  private boolean hasMoved;
  /**
   * Set by onTouchRelease, and cleared by onDraw on arrival or when a press grabs the hour hand.
   */
  private boolean isAnimating;
  /**
   * Hour-hand angle that the release animation walks towards.
   */
  private float targetDegrees;

  public AnalogClockAdjustView(Context context) {
    this(context, null);
  }

  public AnalogClockAdjustView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressWarnings("unused")
  public AnalogClockAdjustView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AnalogClockAdjustView, 0, 0);

    minScale = 1.0f;
    fullCircle = 360.0f;
    touchTolerance = 5.0f;
    handOffset = ContactHelper.dpToPx(getContext(), 12.0f);
    handType = MINUTES_HAND_SELECTED;
    isAnimating = false;
    // Handtype 2 sets the inverted layout, and handtype 0 makes both minute-hand slots default to
    // the hours_hand drawable and start at the hour angle. Whatever the attribute, the hand shown
    // first is the minute hand.
    handTypeValue = a.getInteger(R.styleable.AnalogClockAdjustView_handtype, 0);

    if (handTypeValue == 2) {
      hasInvertedLayout = true;
      handType = MINUTES_HAND_SELECTED;
    }
    handType = MINUTES_HAND_SELECTED;

    getContext().getResources();

    dialDrawable = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_clock_dial, R.drawable.ss01_calibration_dial));

    hourHandUnselected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_hour_hand_unselected, R.drawable.hours_hand));

    if (handTypeValue == 1) {
      minuteHandUnselected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_minute_hand_unselected, R.drawable.minutes_hand));
    } else if (handTypeValue == 0) {
      minuteHandUnselected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_minute_hand_unselected, R.drawable.hours_hand));
    } else {
      minuteHandUnselected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_minute_hand_unselected, R.drawable.minutes_hand));
    }

    hourHandSelected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_hour_hand_selected, R.drawable.hours_hand));

    if (handTypeValue == 1) {
      minuteHandSelected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_minute_hand_selected, R.drawable.minutes_hand));
    } else if (handTypeValue == 0) {
      minuteHandSelected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_minute_hand_selected, R.drawable.hours_hand));
    } else {
      minuteHandSelected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_minute_hand_selected, R.drawable.minutes_hand));
    }
    nubUnselected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_nab_unslected, R.drawable.calibration_nobe));
    nubSelected = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_nob_selected, R.drawable.calibration_nobe));
    nubPressed = ContextCompat.getDrawable(context, a.getResourceId(R.styleable.AnalogClockAdjustView_nob_pressed, R.drawable.calibration_nobe));

    a.recycle();
    boundsReady = false;
    hasMoved = false;

    if (time == null) {
      time = new Time();
      time.setToNow();
    }
    int hours = time.hour;
    minuteValue = time.minute;
    hourValue = hours + minuteValue / 60.0f;
    // Starting angles come from the current time, and % wraps afternoon hours: 15:30 gives
    // hourValue 15.5, then 360 * 15.5 / 12 = 465, which is stored as 105, and the minute hand gets
    // 180.
    hourHandDegrees = 360.0f * (hourValue / 12.0f) % fullCircle;
    if (handTypeValue == 0) {
      minuteHandDegrees = hourHandDegrees;
    } else {
      minuteHandDegrees = 360.0f * (minuteValue / 60.0f) % fullCircle;
    }

    // Before layout the center is still zero, so this call mainly fills dialWidth and dialHeight
    // for onMeasure; onDraw lays out the bounds later.
    layoutHands();
  }

  /**
   * Lays out the drawables only until the view has a non-zero size. The constructor call runs
   * before layout with a zero center, so onDraw keeps retrying. onSizeChanged clears boundsReady,
   * so a later size change lays them out again.
   */
  private void layoutHands() {
    if (!boundsReady) {
      dialWidth = dialDrawable.getIntrinsicWidth();
      dialHeight = dialDrawable.getIntrinsicHeight();
      centerX = (getRight() - getLeft()) / 2;
      centerY = (getBottom() - getTop()) / 2;
      if (centerX == 0 || centerY == 0) {
        boundsReady = false;
      } else {
        boundsReady = true;
      }
      viewWidth = getRight() - getLeft();
      viewHeight = getBottom() - getTop();
      scale = 1.0f;

      // Scale down when the dial doesn't fit into the view
      if (viewWidth < dialWidth || viewHeight < dialHeight) {
        // A 600 px dial in a 300 x 400 view gives min(0.5, 0.667) = 0.5. onDraw applies it as a
        // canvas scale about the center, so the bounds keep their intrinsic size.
        scale = Math.min((float) viewWidth / dialWidth, (float) viewHeight / dialHeight);
      }

      dialDrawable.setBounds(centerX - dialWidth / 2, centerY - dialHeight / 2, centerX + dialWidth / 2, centerY + dialHeight / 2);

      //minutes
      minuteHandUnselected.setBounds(centerX - minuteHandUnselected.getIntrinsicWidth() / 2, centerY - minuteHandUnselected.getIntrinsicHeight() + handOffset, centerX + minuteHandUnselected.getIntrinsicWidth() / 2, centerY + handOffset);
      // Each hand is placed upright, pointing to 12 o'clock with its bottom end handOffset below
      // the center, so rotating the canvas about the center swings it around that pivot.
      minuteHandSelected.setBounds(centerX - minuteHandSelected.getIntrinsicWidth() / 2, centerY - minuteHandSelected.getIntrinsicHeight() + handOffset, centerX + minuteHandSelected.getIntrinsicWidth() / 2, centerY + handOffset);

      //hours
      hourHandUnselected.setBounds(centerX - hourHandUnselected.getIntrinsicWidth() / 2, centerY - hourHandUnselected.getIntrinsicHeight() + handOffset, centerX + hourHandUnselected.getIntrinsicWidth() / 2, centerY + handOffset);
      hourHandSelected.setBounds(centerX - hourHandSelected.getIntrinsicWidth() / 2, centerY - hourHandSelected.getIntrinsicHeight() + handOffset, centerX + hourHandSelected.getIntrinsicWidth() / 2, centerY + handOffset);
      // In both branches the selected minute hand takes the hour hand's width and replaces the
      // bounds set above. The inverted layout also moves it down by a sixth of its height, 12 px
      // for a 72 px tall hand.
      if (hasInvertedLayout) {
        int hh_draw_divisible = 6;
        minuteHandSelected.setBounds(centerX - hourHandSelected.getIntrinsicWidth() / 2, centerY - minuteHandSelected.getIntrinsicHeight() + minuteHandSelected.getIntrinsicHeight() / hh_draw_divisible + handOffset, centerX + hourHandSelected.getIntrinsicWidth() / 2, centerY + handOffset + minuteHandSelected.getIntrinsicHeight() / hh_draw_divisible);
      } else {
        minuteHandSelected.setBounds(centerX - hourHandSelected.getIntrinsicWidth() / 2, centerY - minuteHandSelected.getIntrinsicHeight() + handOffset, centerX + hourHandSelected.getIntrinsicWidth() / 2, centerY + handOffset);
      }
      // The nubs sit at the top edge of the dial and are drawn inside the rotated hand canvas, so
      // they turn with the selected hand. The inverted layout raises them by their full height
      // instead of a quarter.
      if (!hasInvertedLayout) {
        int left_right = 2;
        nubPressed.setBounds(centerX - (int) (nubPressed.getIntrinsicWidth() / 1.5) / left_right - hourHandSelected.getIntrinsicWidth() / 2, centerY - dialHeight / 2 - nubPressed.getIntrinsicHeight() / 4, centerX + (int) (nubPressed.getIntrinsicWidth() / 1.5) - hourHandSelected.getIntrinsicWidth() / 2, centerY - dialHeight / 2 + nubPressed.getIntrinsicHeight() - nubPressed.getIntrinsicHeight() / 4);
        nubUnselected.setBounds(centerX - (int) (nubUnselected.getIntrinsicWidth() / 1.5) / left_right, centerY - dialHeight / 2 - nubPressed.getIntrinsicHeight() / 4, centerX + (int) (nubUnselected.getIntrinsicWidth() / 1.5), centerY - dialHeight / 4 + nubUnselected.getIntrinsicHeight());
        nubSelected.setBounds(centerX - (int) (nubSelected.getIntrinsicWidth() / 1.5) / left_right - hourHandSelected.getIntrinsicWidth() / 2, centerY - dialHeight / 2 - nubSelected.getIntrinsicHeight() / 4, centerX + (int) (nubSelected.getIntrinsicWidth() / 1.5) - hourHandSelected.getIntrinsicWidth() / 2, centerY - dialHeight / 2 + nubSelected.getIntrinsicHeight() - nubSelected.getIntrinsicHeight() / 4);
      } else {
        int left_right = 2;
        nubPressed.setBounds(centerX - (int) (nubPressed.getIntrinsicWidth() / 1.5) / left_right - hourHandSelected.getIntrinsicWidth() / 2, centerY - dialHeight / 2 - nubPressed.getIntrinsicHeight() / 1, centerX + (int) (nubPressed.getIntrinsicWidth() / 1.5) - hourHandSelected.getIntrinsicWidth() / 2, centerY - dialHeight / 2 + nubPressed.getIntrinsicHeight() - nubPressed.getIntrinsicHeight() / 1);
        nubUnselected.setBounds(centerX - (int) (nubUnselected.getIntrinsicWidth() / 1.5) / left_right, centerY - dialHeight / 2 - nubPressed.getIntrinsicHeight() / 1, centerX + (int) (nubUnselected.getIntrinsicWidth() / 1.5), centerY - dialHeight / 2 + nubPressed.getIntrinsicHeight() - nubPressed.getIntrinsicHeight() / 1);
        nubSelected.setBounds(centerX - (int) (nubSelected.getIntrinsicWidth() / 1.5) / left_right - hourHandSelected.getIntrinsicWidth() / 2, centerY - dialHeight / 2 - nubPressed.getIntrinsicHeight() / 1, centerX + (int) (nubSelected.getIntrinsicWidth() / 1.5) - hourHandSelected.getIntrinsicWidth() / 2, centerY - dialHeight / 2 + nubPressed.getIntrinsicHeight() - nubPressed.getIntrinsicHeight() / 1);
      }
      invalidate();
    }
  }

  /**
   * The second test covers wraparound: 358 against 2 gives a difference of 356, and 360 - 356 = 4
   * is under 5, so they count as near.
   */
  private boolean isNearAngle(float degree1, float degree2) {
    float diff = degree1 - degree2;
    return Math.abs(diff) < touchTolerance || fullCircle - Math.abs(diff) < touchTolerance;
  }

  /**
   * The hour hand snaps to its whole hour plus the minute hand's share. For example, hour 100 and
   * minute 180 give minuteValue 30 and hourValue (int) 3.33 + 0.5 = 3.5, so the target is 105.
   * Nothing happens unless a press grabbed a hand.
   */
  public void onTouchRelease() {
    hasMoved = false;
    if (isTouching) {
      minuteHandDegrees = minuteHandDegrees % fullCircle;
      hourHandDegrees = hourHandDegrees % fullCircle;
      minuteValue = (minuteHandDegrees / fullCircle) * 60.0f;
      hourValue = (int) ((hourHandDegrees / fullCircle) * 12);
      hourValue = hourValue + (minuteValue / 60.0f);
      targetDegrees = 360.0f * (hourValue / 12.0f);
      targetDegrees = targetDegrees % fullCircle;
      // One degree is moved now and onDraw steps the rest. The target always stays in the hand's
      // own 30-degree hour sector, because the whole hour comes from the hand and the minute share
      // is below 30 degrees, so the walk never crosses 0.
      if (Math.abs(hourHandDegrees - targetDegrees) > 1.0f) {
        isAnimating = true;
        if (hourHandDegrees < targetDegrees) {
          hourHandDegrees += 1.0f;
        } else {
          hourHandDegrees -= 1.0f;
        }
      } else {
        hourHandDegrees = targetDegrees;
      }
      isTouching = false;
      invalidate();
    }
  }

  public void onTouchPress(float x, float y) {
    // atan of |dy| / |dx| gives the angle from horizontal, and the quadrant turns it into a
    // clockwise angle from 12: up-right at 45 gives 45, down-left at 30 gives 240. When x equals
    // centerX the ratio is infinite, so straight above maps to 360, which isNearAngle matches with
    // 0, and straight below maps to 180.
    double tan = (Math.abs(y - centerY) / Math.abs(x - centerX));
    int angle = (int) (Math.atan(tan) * 180 / Math.PI);
    boolean isfirst = (x > centerX) ? true : false; //first and second quad.
    boolean issecond = (y < centerY) ? true : false; //first and fourth quad.
    if (isfirst && issecond) {
      angle = 90 - angle;
    } else if (isfirst && !issecond) {
      angle = 90 + angle;
    } else if (!isfirst && !issecond) {
      angle = 270 - angle;
    } else if (!isfirst && issecond) {
      angle = 270 + angle;
    }
    // The selected hand is checked first. The other hand is not drawn, yet a press within
    // tolerance of its angle switches to it and tells the listener.
    if (handType == HOUR_HAND_SELECTED && isNearAngle(hourHandDegrees, angle)) {
      isTouching = true;
    } else if (handType == MINUTES_HAND_SELECTED && isNearAngle(minuteHandDegrees, angle)) {
      isTouching = true;
    } else if (!(handType == HOUR_HAND_SELECTED) && isNearAngle(hourHandDegrees, angle)) {
      handType = HOUR_HAND_SELECTED;
      isTouching = true;
      if (null != handChangeListener)
        handChangeListener.onHandTypeChanged(handType);
    } else if (!(handType == MINUTES_HAND_SELECTED) && isNearAngle(minuteHandDegrees, angle)) {
      handType = MINUTES_HAND_SELECTED;
      if (null != handChangeListener)
        handChangeListener.onHandTypeChanged(handType);
      isTouching = true;
    } else {
      isTouching = false;
    }
    if (isTouching && !hasMoved) {
      hasMoved = true;
    }
    // Grabbing the hour hand stops a release animation still under way, so onDraw's stepping does
    // not fight the drag.
    if (isTouching && handType == HOUR_HAND_SELECTED) {
      isAnimating = false;
    }
    invalidate();
  }

  @SuppressWarnings("ConstantConditions")
  public void onTouchDrag(float x, float y) {
    if (isTouching) {
      double tan = (Math.abs(y - centerY) / Math.abs(x - centerX));
      int angle = (int) (Math.atan(tan) * 180 / Math.PI);
      // Same quadrant mapping as onTouchPress, with null standing for false.
      Integer q1 = (x > centerX) ? 1 : null; //first and second quad.
      Integer q4 = (y >= centerY) ? null : 1;//first and fourth quad.
      if (q1 != null && q4 != null) {
        angle = 90 - angle;
      } else if (q1 != null && q4 == null) {
        angle = 90 + angle;
      } else if (q1 == null && q4 == null) {
        angle = 270 - angle;
      } else if (q1 == null && q4 != null) {
        angle = 270 + angle;
      }
      switch (handType) {
        case HOUR_HAND_SELECTED:
          hourHandDegrees = angle;
          hourHandDegrees = hourHandDegrees % fullCircle;
          break;
        case MINUTES_HAND_SELECTED:
          minuteHandDegrees = angle;
          // The minute angle is cut to an even degree, so 37 becomes 36, and the modulo then turns
          // 360 from a touch straight above into 0.
          minuteHandDegrees = minuteHandDegrees - minuteHandDegrees % 2;
          minuteHandDegrees = minuteHandDegrees % fullCircle;
          if (minuteHandDegrees >= 2.0f && minuteHandDegrees <= 358.0f && minuteHandDegrees > 178.0f && minuteHandDegrees < 182.0f) {
            minuteHandDegrees = 180.0f;
          }
          break;
      }
      invalidate();
    }
  }

  public int getTimeHour() {
    // Also overwrites hourValue; 105 degrees gives 3.5, returned as 3.
    hourValue = hourHandDegrees % fullCircle * 12 / fullCircle;
    return (int) hourValue;
  }

  public float getHourHandDegrees() {
    return hourHandDegrees;
  }

  public float getMinuteHandDegree() {
    return minuteHandDegrees;
  }

  public int getTimeMinute() {
    // 180 degrees gives 30; 358 gives 59.67, returned as 59.
    minuteValue = minuteHandDegrees % fullCircle * 60 / fullCircle;
    return (int) minuteValue;
  }

  @SuppressWarnings("unused")
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Each frame retries the layout, which does nothing once the bounds are ready.
    layoutHands();

    // Decide if the view needs to be scaled to fit the requested bounds
    if (scale < 1.0f) {
      // This save is popped by the matching restore after the hands are drawn.
      canvas.save();
      canvas.scale(scale, scale, centerX, centerY);
    }

    dialDrawable.draw(canvas);
    canvas.save();

    // Only the selected hand and its nub are drawn. The rotation by the other hand's angle is
    // undone by the restore right after it.
    if (handType == HOUR_HAND_SELECTED) {
      canvas.rotate(minuteHandDegrees, centerX, centerY);
      canvas.restore();
      canvas.save();
      canvas.rotate(hourHandDegrees, centerX, centerY);
      // While a hand is held the pressed nub is shown, otherwise the selected one.
      if (isTouching) {
        nubPressed.draw(canvas);
      } else {
        nubSelected.draw(canvas);
      }
      hourHandSelected.draw(canvas);
      canvas.restore();
    } else {
      canvas.rotate(hourHandDegrees, centerX, centerY);
      canvas.restore();
      canvas.save();
      canvas.rotate(minuteHandDegrees, centerX, centerY);
      if (isTouching) {
        nubPressed.draw(canvas);
      } else {
        nubSelected.draw(canvas);
      }
      minuteHandSelected.draw(canvas);
      canvas.restore();
    }

    canvas.save();
    canvas.restore();
    if (scale < 1.0f) {
      canvas.restore();
    }

    // The hour hand steps one degree per frame with a redraw every 20 ms until it is within a
    // degree of the target, then snaps; a 5-degree gap takes about five frames.
    if (isAnimating) {
      if (Math.abs(hourHandDegrees - targetDegrees) <= 1.0f) {
        hourHandDegrees = targetDegrees;
        isAnimating = false;
      } else {
        if (hourHandDegrees < targetDegrees) {
          hourHandDegrees += 1.0f;
        } else {
          hourHandDegrees -= 1.0f;
        }
      }
      postInvalidateDelayed(20);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The next onDraw then recomputes the center, scale and all bounds for the new size.
    boundsReady = false;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The dial's intrinsic size is the wanted size, shrunk to keep its aspect ratio when a
    // constrained side is smaller. A 600 x 600 dial with width at most 300 gives ratio 0.5 and
    // asks for 300 x 300, which resolveSizeAndState then fits to each spec.
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    float widthScale = 1.0f;
    float heightScale = 1.0f;

    if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < dialWidth) {
      widthScale = (float) widthSize / dialWidth;
    }
    if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < dialHeight) {
      heightScale = (float) heightSize / dialHeight;
    }
    float ratio = Math.min(widthScale, heightScale);

    setMeasuredDimension(resolveSizeAndState((int) (dialWidth * ratio), widthMeasureSpec, 0), resolveSizeAndState((int) (dialHeight * ratio), heightMeasureSpec, 0));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float eventX = event.getX();
    float eventY = event.getY();
    // CANCEL is handled like UP, so an interrupted drag is still released and snapped; returning
    // true for DOWN keeps the later MOVE and UP events coming.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        onTouchPress(eventX, eventY);
        return true;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP: {
        onTouchRelease();
        return true;
      }
      case MotionEvent.ACTION_MOVE: {
        onTouchDrag(eventX, eventY);
        return true;
      }
    }
    return super.onTouchEvent(event);
  }

  /**
   * Sets the shown hand without telling the listener; 0 is the hour hand, and onDraw draws any
   * other value as the minute hand.
   */
  public void setHand(int handId) {
    handType = handId;
    invalidate();
  }
}
