/*
 * Checks that a tap below the middle of the height wheel moves the selection one item on, and that
 * the position stored in Prefs follows it. The stored height of 170 is expected to be the wheel's
 * starting item, so the next item reads 171.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aigestudio.wheelpicker.WheelPicker;
import com.renvaria.android.titanconnected.ui.activities.UpdateProfileActivity;

import lanvivel.commons.model.server.UserDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Scrolling the height wheel one step down selects the next height, whose position is kept for saving. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetUserHeightFragmentTest {

    @Test
    public void theNextHeightOnTheWheelIsTheSelectedOne() {
        // Stored before the screen is built; the final check expects the wheel to start at 170.
        Prefs.saveUserData(RuntimeEnvironment.getApplication(), new UserDataModel());
        Prefs.saveUserHeight(RuntimeEnvironment.getApplication(), "170");
        UpdateProfileActivity activity = Robolectric.setupActivity(UpdateProfileActivity.class);
        SetUserHeightFragment fragment = new SetUserHeightFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WheelPicker wheel = (WheelPicker) fragment.getView().findViewById(R.id.height_picker);
        int before = Prefs.getHeightItemPosition(activity);
        // Gives the wheel a height of 600, so its middle is at 300. The touch at y = 500 lies
        // below the middle, so it means one item down.
        wheel.layout(0, 0, 300, 600);

        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 500, 0));
        // The wheel acts on ACTION_UP; the ACTION_DOWN before it only opens the gesture.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 500, 0));

        assertEquals(before + 1, Prefs.getHeightItemPosition(activity));
        assertEquals("171", wheel.getData().get(wheel.getSelectedItemPosition()));
    }
}
