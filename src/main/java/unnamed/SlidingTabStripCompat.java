/*
 * A LinearLayout holding tab views that draws a colored bar along the bottom of the selected tab
 * and moves it toward the neighbouring tab during a pager scroll. The pager listener calls
 * onViewPagerPageChanged with the page index and scroll fraction, which stores them and requests a
 * redraw. onDraw mixes the bar's position and color between the current and next child. The bar
 * color comes from a custom TabColorizer when one is set, or else from the built-in list, which
 * repeats.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import lanvivel.commons.slidingtab.SlidingTabLayout;

public class SlidingTabStripCompat extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint indicatorPaint;

    private final DefaultTabColorizerCompat defaultColorizer;
    private SlidingTabLayout.TabColorizer customColorizer;
    private int selectedPosition;
    private float positionOffset;

    public SlidingTabStripCompat(Context context) {
        this(context, null);
    }

    SlidingTabStripCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, the LinearLayout would never call onDraw and no bar would appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        // The foreground color of the current theme at alpha 0x26, 38 of 255, used as the border
        // paint.
        final int themeForegroundColor = withAlpha(outValue.data, (byte) 0x26);

        defaultColorizer = new DefaultTabColorizerCompat();
        defaultColorizer.setColors(INDICATOR_COLOR_PRIMARY);

        // 0 dp gives 0 px at any density, so the border rectangle has no height.
        bottomBorderThickness = (int) ((0) * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(themeForegroundColor);


        // 3 dp converted to pixels and truncated, so density 3.0 gives 9 px and density 1.5 gives
        // 4 px.
        selectedIndicatorThickness = (int) (3 * density);
        indicatorPaint = new Paint();
    }

    public void setCustomTabColorizer(@NonNull SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(@NonNull int... colors) {
        // Setting plain colors removes any custom colorizer. The varargs array is kept without
        // copying and needs at least one entry.
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    public void onViewPagerPageChanged(int position, float positionOffset) {
        // Only stores the state; the bar moves on the next onDraw.
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // Assumes selectedPosition is a valid child index.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // The bar moves and blends only when partly scrolled and a tab exists to the right.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next color's share equals positionOffset, so it reaches full weight as
                    // the scroll completes.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Example: offset 0.5, current right 100 and next right 300 give 0.5*300 + 0.5*100
                // = 200.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, indicatorPaint);
        }

        // Bottom border along the entire width
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }


    /**
     * The built-in indicator color list, with one entry, applied in the constructor.
     */
    private static int[] INDICATOR_COLOR_PRIMARY = {
            0xFF33B5E5,
    };

    /**
     * Replaces the alpha channel of color with the given value and keeps the RGB channels.
     */
    @ColorInt
    private static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Weighted average per channel, with ratio on color1 and 1 - ratio on color2, cut to an int.
     * Green 100 and 200 at ratio 0.5 gives 150. The result is always opaque.
     */
    @ColorInt
    private static int blendColors(@ColorInt int color1, @ColorInt int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    static class DefaultTabColorizerCompat implements SlidingTabLayout.TabColorizer {

        private int[] colors;

        private DefaultTabColorizerCompat() {}

        @Override
        public final int getIndicatorColor(int position) {
            // The modulo wraps positions past the end: three colors give position 4 the color
            // colors[1]. An empty array throws ArithmeticException.
            return colors[position % colors.length];
        }

        void setColors(@NonNull int... colors) {
            this.colors = colors;
        }

    }

}
