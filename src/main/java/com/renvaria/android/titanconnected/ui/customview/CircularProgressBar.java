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

/**
 * The progress arc drawn over CircularProgressBarTrackBackground: the same 320 degree arc from 110
 * degrees, swept in proportion to a progress of 0..100. With animation on, a new progress sweeps
 * from the current angle; with it off, the arc jumps to the new angle.
 */
public class CircularProgressBar extends View {
  private final Paint paint;
  private int strokeWidth;
  private final float startAngle = 110;
  private float sweepAngle = 0;
  private final float maxSweepAngle = 320;
  private final int animationDuration = 400;
  private final int maxProgress = 100;
  private boolean animated;
  private ValueAnimator angleAnimator;
  private int progressColor;

  public CircularProgressBar(Context context) {
    this(context, null);
  }

  public CircularProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    strokeWidth = 20;
    progressColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int diameter = Math.min(getWidth(), getHeight());
    // Inset by half the stroke, as the track does, so both arcs lie on the same circle.
    float outerStrokeFix = strokeWidth / 2f;
    RectF rect = new RectF(outerStrokeFix, outerStrokeFix, diameter - outerStrokeFix, diameter - outerStrokeFix);
    paint.setColor(progressColor);
    paint.setStrokeWidth(strokeWidth);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
  }

  public void setProgress(int progress) {
    // 3.2 degrees a unit of progress, as on the track.
    float target = (maxSweepAngle / maxProgress) * progress;
    if (angleAnimator != null) {
      angleAnimator.cancel();
    }
    if (!animated) {
      sweepAngle = target;
      invalidate();
      return;
    }
    angleAnimator = ValueAnimator.ofFloat(sweepAngle, target);
    angleAnimator.setInterpolator(new DecelerateInterpolator());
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

  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  public void setProgressColor(int progressColor) {
    this.progressColor = progressColor;
    invalidate();
  }
}
