/*
 * Reacts to a broadcast by asking for a device time sync. When a time zone was saved before, it
 * also pushes the zone to the device through the Bluetooth service.
 */
package com.renvaria.mm01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerService;

import java.util.Date;

import unnamed.DeviceCommand;
import unnamed.DeviceRequest;
import unnamed.IndexedTimeZone;
import org.greenrobot.eventbus.EventBus;
import unnamed.PreferencesManager;

public class TimeZoneChangedReciever extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(com.renvaria.mm01.TimeZoneChangedReciever.class.getSimpleName(), "OnRecieve");
        Handler mainHandler = new Handler(context.getMainLooper());
        // The TIME_SYNC request is posted on the default EventBus one second later on the main
        // thread; the rest of onReceive runs immediately.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DeviceRequest(DeviceCommand.TIME_SYNC));
            }
        }, 1000);
        final IndexedTimeZone previousTimeZoneId = PreferencesManager.getInstance(context).getTimezone(0);

        if (previousTimeZoneId != null) {
            PreferencesManager.getInstance(context).getTimezoneSavedDate();
            Date date = new Date();

            // Skipped when getInstance returns null, so the zone sync happens only if the service
            // already exists; the date passed is the current time.
            if (MM01BluetoothHandlerService.getInstance() != null)
                MM01BluetoothHandlerService.getInstance().syncTimeZone(context, date);
        }
    }
}
