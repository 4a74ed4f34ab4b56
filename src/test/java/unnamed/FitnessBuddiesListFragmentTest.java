/*
 * Stores the current user id as 7, parses a server reply of four buddy requests with Gson and
 * saves them through Prefs. It then opens FitnessBuddiesActivity and inspects its expandable list.
 * Request 1 (requester 7, pending, with buddy details) should land in the sent group and request 2
 * (requester 9, pending) in the received group. Request 3 has no buddyDetails and request 4 is
 * rejected, so both should be left out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvaria.android.titanconnected.ui.activities.FitnessBuddiesActivity;

import java.util.Arrays;

import lanvivel.commons.model.server.fitnessmodel.FitnessCloverData;
import lanvivel.commons.model.server.fitnessmodel.FitnessCloversRequestLogsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 37: the buddies list sorts the stored buddy requests, as fitness/buddy/request lists them,
 * into those the user sent and those sent to the user; only pending ones with a known person show.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessBuddiesListFragmentTest {

    @Test
    public void pendingRequestsAreSortedIntoSentAndReceived() {
        Application app = RuntimeEnvironment.getApplication();
        // This id is what splits the requests: a requesterId equal to 7 counts as sent, any other
        // as received.
        PreferenceUtils.saveValue(app, CloveCommonPreferenceKey.USER_ID, "7");
        String reply = "{\"status\":\"OK\",\"data\":{\"buddyRequests\":["
                + "{\"requestId\":1,\"requesterId\":7,\"status\":\"PENDING\",\"phoneNumber\":\"111\",\"buddyDetails\":{\"id\":8}},"
                + "{\"requestId\":2,\"requesterId\":9,\"status\":\"PENDING\",\"buddyDetails\":{\"id\":9}},"
                + "{\"requestId\":3,\"requesterId\":7,\"status\":\"PENDING\",\"phoneNumber\":\"222\"},"
                + "{\"requestId\":4,\"requesterId\":6,\"status\":\"REJECTED\",\"buddyDetails\":{\"id\":6}}]}}";
        ApiResponse<FitnessCloversRequestLogsData> requests = new Gson().fromJson(reply,
                new TypeToken<ApiResponse<FitnessCloversRequestLogsData>>() {
                }.getType());
        // The list is read back from preferences, so this save must happen before the activity is
        // built.
        Prefs.saveFitnessClovers(app, requests.getData().getBuddyRequests());

        FitnessBuddiesActivity activity = Robolectric.buildActivity(FitnessBuddiesActivity.class,
                new Intent().putExtra("frament_pos", 2)).setup().get();
        // Idling the main looper lets the fragment finish its pending work and fill the adapter
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListAdapter groups = ((ExpandableListView) activity.findViewById(R.id.buddies_list_view)).getExpandableListAdapter();
        assertEquals(Arrays.asList(activity.getString(R.string.fitness_buddies_sent),
                activity.getString(R.string.fitness_buddies_received)),
                Arrays.asList(groups.getGroup(0), groups.getGroup(1)));
        // Exactly two groups with one child each shows that requests 3 and 4 were filtered out
        // rather than put in a group of their own.
        assertEquals(2, groups.getGroupCount());
        assertEquals(1, ((FitnessCloverData) groups.getChild(0, 0)).getRequestId());
        assertEquals(2, ((FitnessCloverData) groups.getChild(1, 0)).getRequestId());
        assertEquals(1, groups.getChildrenCount(0));
        assertEquals(1, groups.getChildrenCount(1));
    }
}
