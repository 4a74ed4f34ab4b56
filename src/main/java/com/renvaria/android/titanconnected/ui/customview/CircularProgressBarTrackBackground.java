/*
 * Draws a single stroked arc in one colour that animates its length toward a progress value.
 * onDraw reads the current size and draws the arc from a fixed 110 degree start. setProgress
 * drives sweepAngle through a ValueAnimator that redraws on each frame.
 */
package com.renvaria.android.titanconnected.ui.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvaria.android.titanconnected.R;
import android.support.v4.content.ContextCompat;


public class CircularProgressBarTrackBackground extends View {
  private final Paint paint;
  private int width, height;
  private int strokeWidth;
  private final float startAngle = 110;
  /**
   * Starts at 30 degrees, so a short arc shows before any progress is set.
   */
  private float sweepAngle = 30;
  /**
   * A progress equal to maxProgress maps to this sweep, which leaves a 40 degree gap in the
   * circle.
   */
  private float maxSweepAngle = 320;
  private int animationDuration = 400;
  private ValueAnimator angleAnimator;
  private int maxProgress = 100;
  private boolean roundedCap = true;
  private int progressColor;

  public CircularProgressBarTrackBackground(Context context) {
    this(context, null);
  }

  public CircularProgressBarTrackBackground(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircularProgressBarTrackBackground(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    strokeWidth = 20;
    progressColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
     paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    updateSize();
    drawTrack(canvas);
  }

  private void updateSize() {
    width = getWidth();
    height = getHeight();
  }

  private void drawTrack(Canvas canvas) {
      // The arc sits in a square the size of the shorter side, anchored at the top-left and inset
      // by half the stroke so the stroke is not clipped. For example, 200x300 with stroke 20 gives
      // the rect 10,10 to 190,190.
      int diameter =  Math.min(width, height);
    float outerStrokeFix = strokeWidth / 2f;
    RectF rect = new RectF(outerStrokeFix, outerStrokeFix, diameter - outerStrokeFix, diameter - outerStrokeFix);
    paint.setColor(progressColor);
    paint.setStrokeWidth(strokeWidth);
    paint.setAntiAlias(true);
    paint.setStrokeCap(roundedCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
  }

  private float progressToAngle(int progress) {
    // A linear mapping with no clamping at 320/100 = 3.2 degrees per unit, so 50 gives 160 degrees
    // and 150 gives 480.
    return (maxSweepAngle / maxProgress) * progress;
  }

  public void setProgress(int progress) {
    // Cancelling the running animator stops two animations from writing sweepAngle at once. The
    // new one starts from the current sweep, even if that is mid-animation.
    if (angleAnimator != null) {
      angleAnimator.cancel();
    }
    angleAnimator = ValueAnimator.ofFloat(sweepAngle, progressToAngle(progress));
    angleAnimator.setInterpolator(new DecelerateInterpolator());
    // Each change animates over 400 ms and slows toward the end.
    angleAnimator.setDuration(animationDuration);
    angleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        sweepAngle = (float) animation.getAnimatedValue();
        invalidate();
      }
    });
    angleAnimator.start();
  }

  public void setProgressColor(int progressColor) {
    this.progressColor = progressColor;
    invalidate();
  }


  public void setProgressWidth(int progressWidth) {
    this.strokeWidth = progressWidth;
    invalidate();

  }

}
