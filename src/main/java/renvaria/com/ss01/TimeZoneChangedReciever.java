/*
 * Posts a time-sync calibration command on the event bus one second after the broadcast arrives,
 * on the main thread. It also pushes the current time to the watch through the Bluetooth handler
 * service, but only once a first timezone is stored in preferences.
 */
package renvaria.com.ss01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import renvaria.com.ss01.bluetooth.SS01BluetoothHandlerService;

import java.util.Date;

import unnamed.CalibrationAction;
import unnamed.CalibrationCommand;
import unnamed.PreferenceStore;
import org.greenrobot.eventbus.EventBus;

public class TimeZoneChangedReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The command is posted one second later on the main looper, whatever the stored timezone
        // state.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CalibrationCommand(CalibrationAction.TIME_SYNC));

            }
        }, 1000);

        if (PreferenceStore.getInstance(context).getTimezone(0) != null) {
            // The user has already set the timezones for the first time
            PreferenceStore.getInstance(context).getTimezoneSavedTime();

            Date currentTime = new Date();
            // The service may not be running; with no instance the timezone sync is skipped.
            if(SS01BluetoothHandlerService.getInstance() != null){
                SS01BluetoothHandlerService.getInstance().syncTimeZone(context,currentTime);
            }

        }

    }
}
