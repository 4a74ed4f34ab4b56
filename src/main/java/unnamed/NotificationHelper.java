/*
 * Turns incoming events into system notifications, and for several kinds also into inbox entries
 * through InboxManager. Most public show methods build an Intent for a screen (or, for the phone
 * finder, a broadcast) and wrap it in a one-shot PendingIntent. showGenericNotification and
 * showSimpleNotification leave that step to postNotification. Three private builders then post the
 * notification; they differ in where the tap target comes from, whether a ticker is set and
 * whether the notification times out. All of them share the singleton's requestCode counter, which
 * serves as both the PendingIntent request code and the notification id and rises by one after
 * each post.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import lanvivel.commons.inbox.PhoneFinderNotificationReciever;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;
import lanvivel.commons.inbox.model.CloveInboxMessageTypes;
import lanvivel.commons.inbox.model.InboxMessageModel;
import lanvivel.commons.inbox.model.NominatedStatus;
import lanvivel.commons.model.server.fitnessmodel.FitnessCheerEvent;
import lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData;
import org.greenrobot.eventbus.EventBus;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class NotificationHelper {
    private static NotificationHelper INSTANCE = new NotificationHelper();
    /**
     * Starts at 2 and grows with every posted notification, so each one gets a new id and the next
     * PendingIntent a new request code. Example: the first post uses 2 for both and leaves 3. The
     * PendingIntent is always built before the post that increments the counter, so both carry the
     * same number.
     */
    private int requestCode = 2;
    /**
     * Replaced by the default_notification_channel_id string resource at the start of every post;
     * the literal only holds until then.
     */
    private String CHANNEL_ID = "reflex_fcm_default_channel";


    private NotificationHelper() {
    }

    public synchronized static NotificationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the message in the inbox as a generic entry first, then posts a notification whose
     * tap opens the dashboard action.
     */
    public void showGenericNotification(Context context, String appName, String message, long date) {
        InboxMessageModel object = new InboxMessageModel(message, CloveInboxMessageTypes.GENERIC_MESSAGE, "", "", "", appName, date);
        InboxManager.getInstance().addMessage(context, object);


        this.postNotification(context, R.drawable.notificat, appName, message, CloveInboxMessageTypes.GENERIC_MESSAGE);


    }

    public void showNomineeAcceptNotification(Context context, String appName, String nomineeName, String parentName, CloveCMNomineeAcceptStatus acceptStatus, long date) {
        InboxMessageModel object = new InboxMessageModel(nomineeName, CloveInboxMessageTypes.NOMINEE_ACCEPT_REJECT_MESSAGE, parentName, "", "", appName, date);
        // An implicit Intent by action string; the activity declaring this action is resolved when
        // the PendingIntent is sent.
        Intent intent = new Intent("SafetyDashboard");
        // The frament_pos extra depends on Prefs.getAppType: 1 when it is 0, otherwise 0.
        if (Prefs.getAppType(context) == 0) {
            intent.putExtra("frament_pos", 1);
        } else {
            intent.putExtra("frament_pos", 0);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; SINGLE_TOP reuses the target
        // activity if it is already on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        // The inbox entry is saved and InboxChangedEvent posted before the notification appears.
        InboxManager.getInstance().addMessage(context, object);


        this.postNotificationWithIntent(context, R.drawable.notificat, appName, nomineeName, CloveInboxMessageTypes.NOMINEE_ACCEPT_REJECT_MESSAGE, pendingIntent);
    }

    public void showNominatedNotification(Context context, String appName, String nomineeName, String parentName, NominatedStatus nominatedStatus, long date) {
        CloveInboxMessageTypes type = CloveInboxMessageTypes.YOU_WERE_NOMINATED_MESSAGE;
        // Only a pending nomination is stored as YOU_WERE_NOMINATED_MESSAGE, which makes
        // InboxAdapter show yes and no buttons; any other status becomes a plain generic entry.
        if (nominatedStatus != NominatedStatus.NOMINATED) {
            type = CloveInboxMessageTypes.GENERIC_MESSAGE;
        }
        InboxMessageModel object = new InboxMessageModel(nomineeName, type, "", parentName, "", appName, date);
        Intent intent = new Intent("SafetyDashboard");
        // Here the extra is 2 for app type 0 and 1 otherwise, one higher than in the acceptance
        // notifications.
        if (Prefs.getAppType(context) == 0) {
            intent.putExtra("frament_pos", 2);
        } else {
            intent.putExtra("frament_pos", 1);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        InboxManager.getInstance().addMessage(context, object);


        this.postNotificationWithIntent(context, R.drawable.notificat, appName, nomineeName, CloveInboxMessageTypes.YOU_WERE_NOMINATED_MESSAGE, pendingIntent);
    }

    /**
     * Stores an invitation that InboxAdapter shows with yes and no buttons, using the same
     * frament_pos choice as nominations.
     */
    public void showInvitedNotification(Context context, String appName, String nomineeName, String parentName, long date) {
        CloveInboxMessageTypes type = CloveInboxMessageTypes.YOU_WERE_INVITED_MESSAGE;

        InboxMessageModel object = new InboxMessageModel(nomineeName, type, "", parentName, "", appName, date);
        Intent intent = new Intent("SafetyDashboard");
        if (Prefs.getAppType(context) == 0) {
            intent.putExtra("frament_pos", 2);
        } else {
            intent.putExtra("frament_pos", 1);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        InboxManager.getInstance().addMessage(context, object);


        this.postNotificationWithIntent(context, R.drawable.notificat, appName, nomineeName, CloveInboxMessageTypes.YOU_WERE_INVITED_MESSAGE, pendingIntent);
    }

    /**
     * Posts only; nothing goes into the inbox.
     */
    public void showSimpleNotification(Context context, String appName, String nomineeName, String parentName) {


        this.postNotification(context, R.drawable.notificat, appName, nomineeName, null);
    }


    /**
     * Builds its own PendingIntent to the dashboard action, unlike postNotificationWithIntent,
     * which takes one from the caller.
     */
    private void postNotification(Context context, int iconId, String appName, String message, CloveInboxMessageTypes type) {
        CHANNEL_ID = context.getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);


        builder.setSmallIcon(iconId);
        builder.setColor(ContextCompat.getColor(context, R.color.titan_connected_bottom_button));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_titanconnected));
        builder.setContentTitle((CharSequence) appName);
        builder.setContentText(message);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // BigTextStyle shows the full message when the notification is expanded, not just the
        // one-line content text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setAutoCancel(true);

        Intent intent = new Intent("CloveCloveNetDashBoardActivityIF");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // Like the other paths, this PendingIntent uses requestCode as its request code.
        builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT));


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Titan Connected notification",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Creating a channel whose ID already exists does not add a second channel, so this
            // can run on every post.
            notificationManager.createNotificationChannel(channel);
        }

        // Post-increment: this notification uses the current number, and the counter moves on for
        // the next PendingIntent and post.
        notificationManager.notify(requestCode++, builder.build());
    }

    /**
     * Same notification as postNotification plus a ticker, with the caller's PendingIntent as the
     * tap action.
     */
    private void postNotificationWithIntent(Context context, int iconId, String appName, String message, CloveInboxMessageTypes type, PendingIntent intent) {
        CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);


        builder.setSmallIcon(iconId);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_titanconnected));
        builder.setContentTitle((CharSequence) appName);
        builder.setColor(ContextCompat.getColor(context, R.color.titan_connected_bottom_button));
        builder.setContentText(message);
        builder.setTicker(appName);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setAutoCancel(true);

        builder.setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Titan Connected notification",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(requestCode++, builder.build());

    }

    /**
     * Like postNotificationWithIntent, but on Android 8.0 and later the system removes the
     * notification after 20,000 ms (20 s) if it is still showing.
     */
    private void postTimedNotification(Context context, int iconId, String appName, String message, CloveInboxMessageTypes type, PendingIntent intent, boolean isResendAlertAfterSnooze) {
        CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);


        builder.setSmallIcon(iconId);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_titanconnected));
        builder.setContentTitle((CharSequence) appName);
        builder.setColor(ContextCompat.getColor(context, R.color.titan_connected_bottom_button));
        builder.setContentText(message);
        builder.setTicker(appName);
        builder.setTimeoutAfter(20000);


        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setAutoCancel(true);

        builder.setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Titan Connected notification",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(requestCode++, builder.build());
    }

    /**
     * Stored as a generic entry, so no buttons appear in the inbox; frament_pos follows the same
     * rule as nominee acceptance.
     */
    public void showInviteeAcceptNotification(Context context, String appName, String nomineeName, String parentName, long date) {
        InboxMessageModel object = new InboxMessageModel(nomineeName, CloveInboxMessageTypes.GENERIC_MESSAGE, "", parentName, "", appName, date);
        Intent intent = new Intent("SafetyDashboard");
        if (Prefs.getAppType(context) == 0) {
            intent.putExtra("frament_pos", 1);
        } else {
            intent.putExtra("frament_pos", 0);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This PendingIntent uses requestCode as its request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        InboxManager.getInstance().addMessage(context, object);


        this.postNotificationWithIntent(context, R.drawable.notificat, appName, nomineeName, CloveInboxMessageTypes.INVITEE_ACCEPT_REJECT_MESSAGE, pendingIntent);
    }

    /**
     * Opens the fitness buddies screen at frament_pos 2 and writes nothing to the inbox.
     */
    public void showFitnessBuddiesNotification(Context context, String appName, String nomineeName) {

        Intent intent = new Intent("FitnessBuddiesActivityIf");

        intent.putExtra("is_from_dashboard", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("frament_pos", 2);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        this.postNotificationWithIntent(context, R.drawable.notificat, appName, nomineeName, CloveInboxMessageTypes.FITNESS_ACCEPT_REJECT_MESSAGE, pendingIntent);
    }

    /**
     * Saves the cheer to NotificationRepository and posts FitnessCheerEvent before notifying, so
     * listeners can refresh; the sender's name becomes the title.
     */
    public void showFitnessCheerNotification(Context context, String senderUserId, String senderUserName, String senderUserEmail, String message) {

        // AppUtils.currentDateTime supplies the stored date, not a caller-given timestamp.
        String datetime = AppUtils.currentDateTime();

        FitnessNotificationData fitnessNotificationData = new FitnessNotificationData();
        fitnessNotificationData.setDate(datetime);
        fitnessNotificationData.setSenderUserId(senderUserId);
        fitnessNotificationData.setSenderUserName(senderUserName);
        fitnessNotificationData.setType(senderUserEmail);
        fitnessNotificationData.setMessage(message);
        NotificationRepository.getInstance().insert(context, fitnessNotificationData);
        EventBus.getDefault().post(new FitnessCheerEvent());
        Intent intent = new Intent("FitnessBuddiesActivityIf");
        intent.putExtra("frament_pos", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        this.postNotificationWithIntent(context, R.drawable.notificat, senderUserName, message, CloveInboxMessageTypes.FITNESSBUDDY_CHEER_MESSAGE, pendingIntent);
    }

    /**
     * Only the tau_pos extra differs from the reply variant: 0 here, 1 there. Neither writes to
     * the inbox.
     */
    public void showThinkingAboutYouNotification(Context context, String title, String content) {
        Intent intent = new Intent("ThinkingAboutYouWihtSlideLayoutIf");
        intent.putExtra("tau_pos", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        this.postNotificationWithIntent(context, R.drawable.notificat, title, content, CloveInboxMessageTypes.THINKING_ABOUT_YOU, pendingIntent);
    }


    public void showThinkingAboutYouReplyNotification(Context context, String title, String content) {
        Intent intent = new Intent("ThinkingAboutYouWihtSlideLayoutIf");
        intent.putExtra("tau_pos", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        this.postNotificationWithIntent(context, R.drawable.notificat, title, content, CloveInboxMessageTypes.THINKING_ABOUT_YOU, pendingIntent);
    }


    /**
     * Same target and tau_pos as showThinkingAboutYouNotification, without the SINGLE_TOP flag.
     */
    public void showSmileBackNotification(Context context, String title, String content) {
        Intent intent = new Intent("ThinkingAboutYouWihtSlideLayoutIf");
        intent.putExtra("tau_pos", 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        this.postNotificationWithIntent(context, R.drawable.notificat, title, content, CloveInboxMessageTypes.SMILE_BACK, pendingIntent);
    }

    public void showPhoneFinderNotification(Context context) {
        Intent intent = new Intent(context, PhoneFinderNotificationReciever.class);
        // The id passed to the receiver equals the one postTimedNotification posts under, since
        // requestCode does not change in between, so the receiver learns which notification this
        // is.
        intent.putExtra("PHONE_FINDER_NOTIFICATION_ID", requestCode);
        // A broadcast to PhoneFinderNotificationReciever rather than an activity launch; the alert
        // is posted through the timed builder.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        this.postTimedNotification(context, R.drawable.notificat, context.getResources().getString(R.string.phone_found), context.getResources().getString(R.string.hey_buddy_I_am_here), CloveInboxMessageTypes.SMILE_BACK, pendingIntent, false);
    }
}
