package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import renvaria.com.ss01.ui.compundviews.AnalogClockAdjustView;

/**
 * For the calibration tests: the view of a calibration pager's page, and a finger turning the
 * hand of a page's dial.
 */
public final class CalibrationTestPages {

    private CalibrationTestPages() {
    }

    /** The view of the page at position of the pager with id pagerId (the support FragmentPagerAdapter's tag). */
    public static View page(FragmentActivity activity, int pagerId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView();
    }

    /** Presses the dial's hand where it stands, drags it to degrees (clockwise from twelve) and lets go. */
    public static void turnHand(View page, int degrees) {
        AnalogClockAdjustView clock = page.findViewById(R.id.clock);
        // the dial centres its hands on the view when it is first drawn
        clock.draw(new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(clock, MotionEvent.ACTION_DOWN, clock.getMinuteHandDegree());
        // half a degree on, as the dial truncates the angle of the touch to whole degrees
        touch(clock, MotionEvent.ACTION_MOVE, degrees + 0.5);
        touch(clock, MotionEvent.ACTION_UP, degrees + 0.5);
    }

    private static void touch(View clock, int action, double degrees) {
        double radius = Math.min(clock.getWidth(), clock.getHeight()) / 3.0;
        float x = (float) (clock.getWidth() / 2.0 + radius * Math.sin(Math.toRadians(degrees)));
        float y = (float) (clock.getHeight() / 2.0 - radius * Math.cos(Math.toRadians(degrees)));
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        clock.dispatchTouchEvent(event);
        event.recycle();
    }
}
