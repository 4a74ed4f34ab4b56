/*
 * Draws a dimmed overlay across the whole view with a transparent hole cut around an anchor view,
 * as used by a tooltip. The mask is rendered into an offscreen bitmap and reused on each draw.
 * Layout changes and a new anchor set needsRedraw, so the next dispatchDraw rebuilds the bitmap.
 * The hole's position comes from the anchor's and the overlay's relative bounds, widened by
 * padding on every side.
 */
package com.renvaria.android.titanconnected.tooltip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.renvaria.android.titanconnected.R;

import unnamed.ViewBounds;

@SuppressLint("ViewConstructor")
public class OverlayView extends View {

    private final float padding;
    private final int shape;
    private Bitmap bitmap;
    private View anchorView;
    private boolean needsRedraw = true; //after one time we need to redraw the surface, this is a flag to watch it

    public OverlayView(Context context, View anchorView, int shape, float padding) {
        super(context);
        this.anchorView = anchorView;
        this.padding = padding;
        this.shape = shape;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bitmap is rebuilt lazily during drawing, not in onLayout, so the measured size is
        // known by then; a missing or recycled bitmap is rebuilt too.
        if (needsRedraw || bitmap == null || bitmap.isRecycled()) {
            rebuildBitmap();
        }
        // rebuildBitmap returns early while the view has no size, so the bitmap can still be null
        // here, and then nothing is drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private void rebuildBitmap() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Returning before the recycle keeps the previous mask and leaves needsRedraw true, so the
        // next draw tries again.
        if (width <= 0 || height <= 0) return;

        // only recycle old bitmap when we know we have a new one to replace it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas surface = new Canvas(bitmap);
        RectF targetRect = new RectF(0, 0, width, height);
        Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraser.setColor(Color.BLACK);
        eraser.setAntiAlias(true);

        eraser.setAlpha(getResources().getInteger(R.integer.default_overlay_alpha));
        surface.drawRect(targetRect, eraser);

        eraser.setColor(Color.TRANSPARENT);
        // With a transparent colour, SRC_OUT writes zero alpha wherever the shape is drawn, so the
        // shape clears the dim layer instead of painting over it.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        RectF relativeButtonRect = ViewBounds.getRelativeBounds(anchorView);
        RectF myRect = ViewBounds.getRelativeBounds(this);

        // Subtracting the overlay's own offset puts the anchor into this view's coordinates; e.g.
        // anchor left 120 and overlay left 20 give 100, and with padding 8 the hole starts at 92.
        float left = relativeButtonRect.left - myRect.left;
        float top = relativeButtonRect.top - myRect.top;
        RectF holeRect = new RectF(
                left - padding,
                top - padding,
                left + anchorView.getMeasuredWidth() + padding,
                top + anchorView.getMeasuredHeight() + padding
        );
        // shape 1 cuts a rectangular hole, any other value an oval one
        if (shape == 1) {
            surface.drawRect(holeRect, eraser);
        } else {
            surface.drawOval(holeRect, eraser);
        }
        needsRedraw = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout can move the anchor or resize this view, so the mask is marked stale for
        // the next draw.
        needsRedraw = true;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        needsRedraw = true;
        // invalidate schedules a draw, so the hole moves to the new anchor.
        invalidate();
    }

    // Always reports edit mode.
    @Override
    public boolean isInEditMode() {
        return true;
    }

}
