package lanvivel.commons.inbox;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import unnamed.StopPhoneFinderEvent;

/**
 * Receives the tap on the phone-finder notification: asks the Meizu service, over the app bus, to
 * stop ringing and flashing, and removes that notification.
 */
public class PhoneFinderNotificationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new StopPhoneFinderEvent());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(intent.getIntExtra("PHONE_FINDER_NOTIFICATION_ID", 0));
    }
}
