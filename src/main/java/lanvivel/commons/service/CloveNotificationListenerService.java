/*
 * Forwards posted notifications to EventBus in a way that depends on the connected device code
 * stored in preferences. For MEIZU, it posts a DndNotification of type APP for every notification
 * except those from the default SMS app, a dialer app or the "android" package; while
 * do-not-disturb is on, it forwards only if app reminders are on. For SS01, ticker text from
 * WhatsApp or Facebook is posted as a NamedValue, and any calendar package posts a
 * CalendarNotification. Other device codes post nothing.
 */
package lanvivel.commons.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import lanvivel.commons.model.entities.DndNotification;
import lanvivel.commons.model.entities.NotifyEnum;
import lanvivel.commons.model.server.BandSettingsModel;

import java.util.List;

import unnamed.AppUtils;
import unnamed.CalendarNotification;
import unnamed.DeviceModel2;
import org.greenrobot.eventbus.EventBus;
import unnamed.NamedValue;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;

public class CloveNotificationListenerService extends NotificationListenerService {

    private final String whatsappPackage = "com.whatsapp";
    private final String messagePrefix = "message from ";
    private final String facebookPackage = "com.facebook";
    private final String emptyText = "";
    private final String calendarSuffix = ".calendar";
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName() ;
        String deviceCode = PreferenceUtils.getValue(this, CloveCommonPreferenceKey.CONNECTED_DEVICE, emptyText);
        if (deviceCode.equalsIgnoreCase(DeviceModel2.MEIZU.toString())){//Meizu/Android Device
            BandSettingsModel.DataBean.Notification notification = Prefs.getNotificationInfo(getApplicationContext());
            // With do-not-disturb enabled in the stored band settings, forwarding continues only
            // when the app-reminders preference is on; it defaults to off.
            if(notification != null && notification.getDndSettings()!= null && notification.getDndSettings().isEnabled()){
                Boolean isReminderOn = PreferenceUtils.getValue(this, CloveCommonPreferenceKey.IS_APP_REMINDERS_ON, Boolean.valueOf(false));
                if(!isReminderOn)
                    return;
            }
            String defaultSMSPackage = Telephony.Sms.getDefaultSmsPackage(this);//Default SMS app package
            // Notifications from the default SMS app are not forwarded as app notifications.
            if(!TextUtils.isEmpty(packageName) && defaultSMSPackage!=null && packageName.equalsIgnoreCase(defaultSMSPackage)){
                return;
            }
            else {
                // Dialer apps are found as every activity that resolves ACTION_DIAL; their
                // notifications are not forwarded.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                PackageManager pm = getPackageManager();
                List<ResolveInfo> dialIntentActivities = pm.queryIntentActivities(dialIntent, 0);
                boolean found = false;
                for (ResolveInfo info : dialIntentActivities){
                    if (packageName.equalsIgnoreCase(info.activityInfo.packageName)){
                        found = true;
                        break;
                    }
                }
                if (found){
                    return;
                }
                else{
                    // "android" is the system package, whose notifications are skipped.
                    if (packageName.equalsIgnoreCase("android")){
                        return;
                    }
                    else {
                        EventBus.getDefault().post(new DndNotification(NotifyEnum.APP));
                    }
                }
            }
        }
        else if(deviceCode.equalsIgnoreCase(DeviceModel2.SS01.toString())){
            String notificationInfoRecieved = "";

            // Only ticker text is used. WhatsApp text is lowercased and, when it holds "message
            // from ", cut to what follows it. Facebook text is kept as it is, and other apps send
            // nothing. Empty results are not posted.
            if (!TextUtils.isEmpty(packageName) && sbn.getNotification() != null && !TextUtils.isEmpty(sbn.getNotification().tickerText)) {
                notificationInfoRecieved = sbn.getNotification().tickerText.toString();
                if (packageName.contains(whatsappPackage)){

                    try{
                        notificationInfoRecieved = notificationInfoRecieved.toLowerCase();
                        int prefixIndex = notificationInfoRecieved.indexOf(messagePrefix);
                        // For example, "New message from X: hi" becomes "new message from x: hi"
                        // and then "x: hi"; text without the prefix stays lowercased in full.
                        notificationInfoRecieved = prefixIndex < 0 ? notificationInfoRecieved : notificationInfoRecieved.substring(prefixIndex + messagePrefix.length());
                    }
                    catch (Exception e) {
                        // A null result is not posted.
                        notificationInfoRecieved = null;
                    }
                }
                else if (packageName.contains(facebookPackage)){
                    // facebook ticker text is kept as is
                }
                else {
                    notificationInfoRecieved = null;
                }
                if (!AppUtils.isEmptyString(notificationInfoRecieved)) {
                    EventBus.getDefault().post(new NamedValue(notificationInfoRecieved));
                }
            }
            // The calendar check runs apart from the ticker check, so calendar notifications
            // without ticker text still post an event.
            if (!TextUtils.isEmpty(packageName) && packageName.contains(calendarSuffix)){
                //Google/Samsung calendar
                EventBus.getDefault().post(new CalendarNotification());
            }
        }

        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

}
