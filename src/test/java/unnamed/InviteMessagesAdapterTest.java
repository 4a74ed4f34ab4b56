/*
 * Parses two buddy messages with Gson, shows them in a RecyclerView laid out at 480 by 800, and
 * stands in for the swipe by calling onRowClick with the second row's holder. The callback should
 * get adapter position 1 and message id m-2. A removeItem call with that id then leaves one row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import lanvivel.commons.model.entities.BuddiesMessageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The buddy messages list: a swiped row asks BuddyMessagesFragment to delete that row's message,
 * by position and message id, and the row goes once the server has deleted it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteMessagesAdapterTest {

    @Test
    public void swipedRowAsksToDeleteItsMessage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<BuddiesMessageData.ItemsBean> messages = new Gson().fromJson(
                "[{\"fitnessMessageId\":\"m-1\",\"message\":\"Go!\"},{\"fitnessMessageId\":\"m-2\",\"message\":\"Well done\"}]",
                new TypeToken<ArrayList<BuddiesMessageData.ItemsBean>>() {
                }.getType());
        // Two slots for the callback's position and id, since the anonymous class can only write
        // through a final reference.
        final Object[] asked = new Object[2];
        final InviteMessagesAdapter adapter = new InviteMessagesAdapter(activity, messages, new IntStringCallback() {
            @Override
            public void onResult(int position, String messageId) {
                asked[0] = position;
                asked[1] = messageId;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        // ORing each size with EXACTLY builds the measure spec by hand, which for sizes this small
        // matches makeMeasureSpec.
        list.measure(480 | android.view.View.MeasureSpec.EXACTLY, 800 | android.view.View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 800);

        // findViewHolderForAdapterPosition finds nothing until the list has been laid out, which
        // is why the measure and layout come first.
        adapter.onRowClick(list.findViewHolderForAdapterPosition(1), list);
        assertEquals(1, asked[0]);
        assertEquals("m-2", asked[1]);

        // Removal is by message id, not by position.
        adapter.removeItem("m-2");
        assertEquals(1, adapter.getItemCount());
    }
}
