/*
 * Restarts the background Bluetooth handler service when this broadcast arrives, but only if the
 * stored selected device model is the one checked here; any other model is ignored.
 */
package com.renvaria.android.titanconnected.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.app.meizuapp.bluetooth.MeizuBluetoothHandlerService;

import unnamed.AppPreferences;
import unnamed.DeviceModel;

public class DeviceRestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MEIZU) {
            Intent startServiceIntent = null;
            // From API 26 (O) a service started from the background must go through
            // startForegroundService, so the service is then expected to promote itself to the
            // foreground; older releases use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startServiceIntent = new Intent(context,
                        MeizuBluetoothHandlerService.class);
                context.startForegroundService(startServiceIntent);
            } else {
                startServiceIntent = new Intent(context,
                        MeizuBluetoothHandlerService.class);
                context.startService(startServiceIntent);
            }
        }
    }
}
