/*
 * Draws a filled triangle that fills the drawable's bounds, with a direction code choosing where
 * the tip points. The path is rebuilt whenever the bounds change, or on the first draw if no path
 * exists yet. Color, alpha and color filter are all applied to one Paint, so the overridden
 * setters affect only the triangle. The background is always transparent.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

public class TriangleDrawable extends ColorDrawable {

    private Path path;
    /**
     * Codes 0 to 3 are handled. Any other value leaves the path empty, so nothing is drawn.
     */
    private final int direction;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    private final int backgroundColor;

    TriangleDrawable(int color, int direction) {
        backgroundColor = Color.TRANSPARENT;
        paint.setColor(color);

        this.direction=direction;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    /**
     * Points are computed from width and height only, measured from (0,0), so bounds.left and
     * bounds.top are ignored. For example, 100x50 bounds with direction 1 trace (0,50), (50,0) and
     * (100,50).
     */
    private synchronized void updatePath(Rect bounds) {
        path = new Path();
        switch (direction){
            case 0: // pointing left
                path.moveTo(bounds.width(),bounds.height());

                path.lineTo(0,bounds.height()/2);
                path.lineTo(bounds.width(),0);
                path.lineTo(bounds.width(),bounds.height());
                break;

            case 1: // pointing up
                path.moveTo(0,bounds.height());
                path.lineTo(bounds.width()/2,0);
                path.lineTo(bounds.width(),bounds.height());
                path.lineTo(0,bounds.height());
                break;

            case 2: // pointing right
                path.moveTo(0,0);
                path.lineTo(bounds.width(),bounds.height()/2);
                path.lineTo(0,bounds.height());
                path.lineTo(0,0);
                break;

            case 3: // pointing down
                path.moveTo(0,0);
                path.lineTo(bounds.width()/2,bounds.height());
                path.lineTo(bounds.width(),0);
                path.lineTo(0,0);
                break;
        }

        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing a transparent color with the default source-over mode leaves the canvas
        // unchanged.
        canvas.drawColor(backgroundColor);
        if(path == null){
            updatePath(getBounds());
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        if (paint.getColorFilter() != null) {
            return PixelFormat.TRANSLUCENT;
        }

        // The alpha is the top byte of the ARGB color. For example, 0x80FF0000 gives 128, which
        // reports TRANSLUCENT, while 0 gives TRANSPARENT and 255 gives OPAQUE.
        final int alpha = paint.getColor() >>> 24;
        if (alpha == 0) {
            return PixelFormat.TRANSPARENT;
        } else if (alpha == 255) {
            return PixelFormat.OPAQUE;
        } else {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
