/*
 * Static entry points that rebuild the shared BleScanManager by first releasing it and then
 * initializing it, or that just release it.
 */
package net.veltalio.lib.util;

import net.veltalio.lib.ble.BleScanManager;

public class BleScanManagerProxy {


    public static void init() {
        BleScanManager.getInstance().release();
        BleScanManager.getInstance();
        BleScanManager.getInstance().init();
    }

    public static void release() {
        BleScanManager.getInstance().release();
    }


}
