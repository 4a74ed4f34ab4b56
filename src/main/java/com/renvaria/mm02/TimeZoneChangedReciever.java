/*
 * Asks the watch to resync its time when this broadcast arrives. A TIME_SYNC CommandPacket goes
 * onto the EventBus one second later. If a first stored time zone exists and the Bluetooth handler
 * service is running, the zone is also pushed to the watch along with the current date.
 */
package com.renvaria.mm02;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.renvaria.mm02.bluetooth.MM02BluetoothHandlerService;

import java.util.Date;

import unnamed.Mm02Preferences;
import unnamed.CommandPacket;
import org.greenrobot.eventbus.EventBus;
import unnamed.WatchCommand;

public class TimeZoneChangedReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TimeZoneChangedReciever.class.getSimpleName(),"OnRecieve");
        // The handler is bound to the main looper, so the delayed post runs on the main thread
        // after onReceive has already returned.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CommandPacket(WatchCommand.TIME_SYNC));
            }
        }, 1000);
        // Index 0 is the first stored zone. With none stored, only the delayed TIME_SYNC is sent.
        if (Mm02Preferences.getInstance(context).getTimeZone(0) != null) {
            Mm02Preferences.getInstance(context).getTimeZoneDate();
            Date date = new Date();
            if(MM02BluetoothHandlerService.getInstance()!=null)
                  MM02BluetoothHandlerService.getInstance().syncTimeZone(context, date);
        }
    }
}
