/*
 * Drives FitnessInvitesAdapter with one child in each of three groups (sent, received, accepted)
 * and records every listener call as a string. For each group it builds the child row, clicks the
 * primary button when that button is visible, and always clicks the remove button. The expected
 * list shows the intended order: a sent row reinvites and then deletes the request, and a received
 * row accepts and then rejects. The accepted row only removes the buddy, because its primary
 * button is hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lanvivel.commons.model.server.fitnessmodel.FitnessCloverData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The buddies list: each group's rows send the actions of that group to the screen, which runs
 * them on the server (reinvite or withdraw a sent request, accept or decline a received one,
 * remove a buddy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitnessInvitesAdapterTest {

    /**
     * Collects listener calls in the order the clicks fire them, and is compared as one list at
     * the end.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void eachGroupSendsItsOwnActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The picture field is no JSON value: Gson leaves Bitmaps alone.
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz == Bitmap.class;
            }
        }).create();
        String sent = activity.getString(R.string.fitness_buddies_sent);
        String received = activity.getString(R.string.fitness_buddies_received);
        String accepted = activity.getString(R.string.fitness_buddies_accepted);
        // Children are keyed by the group title strings, so the same strings must make up the
        // group list for the adapter to find each group's rows.
        HashMap<String, List<FitnessCloverData>> children = new HashMap<>();
        // Sent and received rows carry a request id and the other user's id, while the accepted
        // row carries only a buddy id.
        children.put(sent, Arrays.asList(gson.fromJson("{\"requestId\":11,\"toUserId\":5}", FitnessCloverData.class)));
        children.put(received, Arrays.asList(gson.fromJson("{\"requestId\":12,\"fromUserId\":6}", FitnessCloverData.class)));
        children.put(accepted, Arrays.asList(gson.fromJson("{\"id\":7,\"name\":\"Asha\"}", FitnessCloverData.class)));
        FitnessInvitesAdapter adapter = new FitnessInvitesAdapter(activity, Arrays.asList(sent, received, accepted),
                children, new FitnessDataListener() {
                    @Override
                    public void onFitnessData(int buddyId, int requestId, String action, FitnessCloverData data) {
                        calls.add(action + " " + buddyId + "/" + requestId);
                    }

                    @Override
                    public void onStepsChanged(int buddyId, int requestId) {
                        calls.add("delete request " + buddyId + "/" + requestId);
                    }

                    @Override
                    public void onSleepChanged(int buddyId, int id) {
                        calls.add("delete buddy " + id);
                    }
                });
        FrameLayout parent = new FrameLayout(activity);
        for (int group = 0; group < 3; group++) {
            // With a null convertView the adapter has to inflate a new row for each group.
            View row = adapter.getChildView(group, 0, true, null, parent);
            // The primary button is hidden in the accepted group, which is why that group adds
            // only one call.
            if (row.findViewById(R.id.ui_invite_primary_button).getVisibility() == View.VISIBLE) {
                row.findViewById(R.id.ui_invite_primary_button).performClick();
            }
            row.findViewById(R.id.ui_invite_remove_button).performClick();
        }

        assertEquals(Arrays.asList("reinvite 5/11", "delete request 5/11", "accept 6/12", "reject 6/12", "delete buddy 7"),
                calls);
    }
}
