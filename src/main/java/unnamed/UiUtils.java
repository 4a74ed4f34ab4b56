/*
 * Two static helpers: one converts density-independent pixels to whole pixels, and one builds a
 * fixed list of call notification entries.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UiUtils {

    public static int dpToPx(Context context, float dp) {
        // A null context falls back to density 1, so the dp value itself is rounded and returned.
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which returns 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns a new list of four entries with types 1 through 4 in that order, each named Add
     * Contact.
     */
    public static List<CallNotification> sampleContacts() {
        List<CallNotification> callNotificationList = new ArrayList<>();
        CallNotification callNotification = new CallNotification();
        callNotification.setType(1);
        callNotification.setName("Add Contact");
        callNotificationList.add(callNotification);

        CallNotification callNotification1 = new CallNotification();
        callNotification1.setType(2);
        callNotification1.setName("Add Contact");
        callNotificationList.add(callNotification1);

        CallNotification callNotification2 = new CallNotification();
        callNotification2.setType(3);
        callNotification2.setName("Add Contact");
        callNotificationList.add(callNotification2);

        CallNotification callNotification3 = new CallNotification();
        callNotification3.setType(4);
        callNotification3.setName("Add Contact");
        callNotificationList.add(callNotification3);
        return callNotificationList;
    }
}
