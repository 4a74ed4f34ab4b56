/*
 * Static facade over the WatchManager singleton that restarts it, exposes its connection and
 * activity flags, and passes in the watch to bind. init releases the manager, re-initializes it
 * and then posts a connect event, so every restart is followed by a connection attempt.
 */
package net.veltalio.lib.util;

import net.veltalio.baselib.util.MEvent;
import net.veltalio.lib.ble.WatchManager;
import net.veltalio.lib.event.BleConnWatchCtrlEvent;

public class WatchManagerProxy {


    public static void init() {
        WatchManager.getInstance().release();
        WatchManager.getInstance();
        WatchManager.getInstance().init();
        //重新开启连接
        MEvent.post(new BleConnWatchCtrlEvent());
    }

    public static void release() {
        WatchManager.getInstance().release();
    }

    public static boolean isSyncData() {
        return WatchManager.getInstance().isSyncing();
    }

    public static boolean isActive() {
        return WatchManager.getInstance().isActive();
    }

    public static boolean isOtaRunning() {
        return WatchManager.getInstance().isOtaRunning();
    }

    /**
     * 手表是否已完成授权
     * @return
     */
    public static boolean isAuthed() {
        return WatchManager.getInstance().isAuthed();
    }

    /**
     * 处于繁忙状态（正在同步数据或升级手表）
     * @return
     */
    public static boolean isBusy() {
        // True if either a data sync or an OTA upgrade is running; each check calls getInstance
        // separately.
        return WatchManager.getInstance().isSyncing() || WatchManager.getInstance().isOtaRunning();
    }

    public static void setWatchInfo(String bindWatchMac, String productId) {
        // Forwards the MAC and product id to setBindWatch; nothing is saved to MSettings here.
        WatchManager.getInstance().setBindWatch(bindWatchMac, productId);
    }

    public static ConnectState getConnectState() {
        return WatchManager.getInstance().getConnectState();
    }
}
