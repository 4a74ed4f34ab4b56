/*
 * Builds a DeviceListAdapter over two remote devices inside a real RecyclerView, clicks the second
 * row and checks that the callback gets that same device object. It then clears and refreshes the
 * adapter. The check on found shows that the adapter empties the caller's own list, not a copy of
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pairing screens' list of scanned watches: the row tapped is the device handed to the screen
 * to pair, and a rescan empties the scan results the list shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceListAdapterTest {

    @Test
    public void tappedRowIsTheDeviceToPairAndRescanEmptiesTheResults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BluetoothDevice> found = new ArrayList<>();
        found.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:01"));
        found.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:02"));
        // One-element array so that the anonymous callback can store the device it is handed,
        // since a captured local must be final.
        final BluetoothDevice[] chosen = new BluetoothDevice[1];
        DeviceListAdapter adapter = new DeviceListAdapter(found, activity, new BluetoothDeviceCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                chosen[0] = device;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without an exact measure and layout the RecyclerView creates no child rows, and
        // getChildAt(1) below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Child 1 is the second row laid out from the top, so it is bound to the second device
        // added to found.
        list.getChildAt(1).performClick();
        assertSame(found.get(1), chosen[0]);

        // Both calls come before the checks, so the item count is read after the adapter has
        // cleared the shared list and refreshed.
        adapter.clearDevices();
        adapter.refresh();
        assertEquals(0, found.size());
        assertEquals(0, adapter.getItemCount());
    }
}
