/*
 * Runs a watch scan and forwards the results on the default EventBus. start registers this object
 * on the MEvent bus and requests a scan. Each found watch is recorded with WatchManagerProxy and
 * written into the shared holder. The holder is also posted when the scan stops or an error id
 * arrives, so subscribers get a notification in each of those cases.
 */
package unnamed;

import android.content.Context;

import net.veltalio.baselib.event.BleScanCtrlEvent;
import net.veltalio.baselib.util.MEvent;
import net.veltalio.baselib.util.MToast;
import net.veltalio.baselib.util.MUtils;
import net.veltalio.lib.event.BleFindWatchEvent;
import net.veltalio.lib.event.BleStopScanCtrlEvent;
import net.veltalio.lib.event.SendErrIdEvent;
import net.veltalio.lib.model.WatchInfo;
import net.veltalio.lib.util.BleScanManagerProxy;
import net.veltalio.lib.util.WatchManagerProxy;
import org.greenrobot.eventbus.EventBus;

/**
 * Starts a BLE scan and reports what it finds by posting a single shared WatchInfoHolder to
 * the default EventBus. Call start() before stop().
 */
public class WatchScanController {
    private static final String TAG = "yj";
    private static WatchScanController instance;
    private final WatchInfoHolder watchInfoHolder;
    /**
     * Comes from the first getInstance call; later calls pass a context that is ignored.
     */
    private Context context;

    public WatchScanController(Context context) {
        this.context = context;
        watchInfoHolder = new WatchInfoHolder();
    }

    public static WatchScanController getInstance(Context context) {
        // one controller, so stop() unregisters the one that start() registered
        if (instance == null) {
            instance = new WatchScanController(context);
        }
        return instance;
    }

    public void start() {
        BleScanManagerProxy.init();
        // Registration happens before the Bluetooth check, so even when start throws, the caller
        // still has to call stop to unregister.
        MEvent.register(this);

        if (!MUtils.isBTEnable()) {
            throw new RuntimeException(context.getResources().getString(R.string.bluetooth_off));
        } else {
            MEvent.post(new BleScanCtrlEvent(0x00));
        }
    }

    public void onEventMainThread(BleFindWatchEvent e) {
        MEvent.removeStickyEvent(e);
        // Each find overwrites the holder, so after several finds it holds only the latest watch.
        WatchManagerProxy.setWatchInfo(e.getScanResult().getMac(), e.getScanResult().getType());

        WatchInfo watchInfo = new WatchInfo();
        watchInfo.setMac(e.getScanResult().getMac());
        watchInfo.setModel(e.getScanResult().getType());

        watchInfoHolder.setWatchInfo(watchInfo);
        EventBus.getDefault().post(watchInfoHolder);
    }

    public void onEventMainThread(BleStopScanCtrlEvent e) {
        MEvent.removeStickyEvent(e);
        // Posts the holder as it stands: its WatchInfo is null if no watch was found during this
        // scan.
        EventBus.getDefault().post(watchInfoHolder);
    }

    public void onEventMainThread(SendErrIdEvent e) {
        // Error ids other than 1, 2 and 3 show no toast but still post the holder.
        switch (e.mErrId) {
            case 1:
                MToast.show(context, "Bluetooth is disabled");
                break;
            case 2:
                MToast.show(context, "Bluetooth is abnormal. Please check the smartphone's Bluetooth!");
                break;
            case 3:
                MToast.show(context, "Searching. Please do not repeat the operation!");
                break;
        }
        EventBus.getDefault().post(watchInfoHolder);
    }

    public void stop() {
        MEvent.unregister(this);
    }
}
