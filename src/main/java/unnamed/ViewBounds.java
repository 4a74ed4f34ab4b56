package unnamed;

import android.graphics.RectF;
import android.view.View;

/**
 * Where a view is on the screen.
 */
public final class ViewBounds {

    private ViewBounds() {
    }

    /** The view's rectangle in screen coordinates. */
    public static RectF getRelativeBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1],
                location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }
}
