/*
 * A RelativeLayout that draws a pulsing ripple from stacked circle child views, each growing and
 * fading on an endless loop. initAttributes reads the styled attributes and adds rippleAmount
 * centered circles. It gives each circle staggered scale and alpha animators, all gathered into
 * one AnimatorSet. The set starts when the view is attached to a window and is cancelled when it
 * is detached. The animating flag stops it from starting or cancelling twice. The one-argument
 * constructor skips setup, which leaves no circles and a null animatorSet, so the attach and
 * detach hooks do nothing.
 */
package lanvivel.commons.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.renvaria.android.titanconnected.R;

public class RippleBackground extends RelativeLayout {

    private Paint paint;
    private int rippleColor;
    private float radius;
    private float strokeWidth;
    private int duration;
    private int rippleDelay;
    private int rippleAmount;
    private float scale;
    private RelativeLayout.LayoutParams layoutParams;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private ArrayList<RippleCircle> rippleViews = new ArrayList<>();
    private int type;

    private boolean animating = false;

    public RippleBackground(Context context) {
        super(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * In the layout editor it returns early, so no circles or animators exist there. Outside it,
     * missing attrs throw.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        rippleColor = typedArray.getColor(R.styleable.RippleBackground_rb_color, getResources()
                .getColor(R.color.rippelColor));
        strokeWidth = typedArray.getDimension(R.styleable.RippleBackground_rb_strokeWidth, getResources()
                .getDimension(R.dimen.rippleStrokeWidth));
        radius = typedArray.getDimension(R.styleable.RippleBackground_rb_radius, getResources()
                .getDimension(R.dimen.rippleRadius));
        duration = typedArray.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        rippleAmount = typedArray.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
        scale = typedArray.getFloat(R.styleable.RippleBackground_rb_scale, 6.0f);
        type = typedArray.getInt(R.styleable.RippleBackground_rb_type, 0);
        typedArray.recycle();

        // Spacing between ripple starts: with the defaults, 3000 / 6 = 500 ms. This is integer
        // division, and an rippleAmount of 0 throws ArithmeticException here.
        rippleDelay = duration / rippleAmount;
        paint = new Paint();
        paint.setAntiAlias(true);
        // Type 0 draws filled discs, and zeroing strokeWidth keeps it out of the size and draw
        // inset. Any other type draws rings.
        if (type == 0) {
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(rippleColor);

        // Layout params for each ripple circle, centered in this layout
        int rippleDiameter = (int) (2 * (radius + strokeWidth));
        // Every circle gets a square of twice radius plus stroke, e.g. radius 64 px and stroke 2
        // px give 132 px. All circles share this one params object.
        layoutParams = new LayoutParams(rippleDiameter, rippleDiameter);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators = new ArrayList<Animator>();

        // Circle i waits i * rippleDelay before starting, e.g. circle 3 starts at 1500 ms with the
        // defaults. Over each duration it scales from 1 to scale and fades from opaque to clear,
        // then restarts.
        for (int i = 0; i < rippleAmount; i++) {
            RippleCircle rippleView = new RippleCircle(getContext());
            addView(rippleView, layoutParams);
            rippleViews.add(rippleView);

            // ObjectAnimator finds setScaleX, setScaleY and setAlpha from these property names by
            // reflection.
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, scale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(i * rippleDelay);
            scaleXAnimator.setDuration(duration);
            animators.add(scaleXAnimator);

            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, scale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            scaleYAnimator.setDuration(duration);
            animators.add(scaleYAnimator);

            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * rippleDelay);
            alphaAnimator.setDuration(duration);
            animators.add(alphaAnimator);
        }
        // All animators launch together, and their individual start delays create the stagger.
        animatorSet.playTogether(animators);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Circles stay invisible from construction until the first start, so none show before
        // animating.
        if (animatorSet != null && !animating) {
            for (RippleCircle rippleView : rippleViews) {
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animating = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling halts every animator. A later attach calls start again on the same set.
        if (animatorSet != null && animating) {
            animatorSet.cancel();
            animating = false;
        }
        super.onDetachedFromWindow();
    }



    /**
     * Child view that paints one circle using the outer layout's paint and strokeWidth.
     */
    class RippleCircle extends View {

        public RippleCircle(final Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            final int width = this.getWidth();
            final int height = this.getHeight();
            // The circle is centered in its square, and the drawn radius is reduced by strokeWidth
            // so the stroke stays inside. For example, a 132 px view gives radius 66 and a drawn
            // radius of 64, and a 2 px stroke reaches 65.
            final int radius = Math.min(width, height) / 2;

            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }
}
