/*
 * A long-running service that, on Android O and above, stays in the foreground with a
 * low-importance notification; it reacts to EventBus panic events and rebroadcasts step-detector
 * events. A sticky SharedLocation event saves the alert in PanicMessageRepository, notifies and
 * opens DoNotPanicActivity, unless another unresolved panic is stored, in which case it only
 * notifies and saves. A CloveCMPanicEndMessage removes the code from the repository and either
 * switches panicCode to the latest remaining code or resets the panic state. onStartCommand stops
 * the service until signup is done, restores panicCode from preferences and refreshes the status
 * notification.
 */
package lanvivel.commons.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.model.server.UpdateLocationApiRequest;
import lanvivel.commons.model.server.fitnessmodel.DbOperationType;
import lanvivel.commons.panicflow.DoNotPanicActivity;

import java.util.ArrayList;

import unnamed.AppUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.LogUtil;
import unnamed.NotificationHelper;
import unnamed.PanicMessageRepository;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import unnamed.R;
import unnamed.SharedLocation;
import org.greenrobot.eventbus.Subscribe;
import android.support.v4.app.NotificationCompat;
import com.google.gson.Gson;

public class CloveNetService extends Service implements SensorEventListener{

    private final static String TAG = "CloveNetService";


    /* SENSOR RELATED VARIABLES */
    private int sampleCount;
    private SensorManager sensorManager;
    private Sensor stepSensor;

    private NotificationManager notificationManager;
    /**
     * Notification id shared by startForeground and by the cancel/notify calls in
     * updateForegroundNotification.
     */
    private static final int CLOVE_CONNECTED_INDEX = 1;
    private static final String CHANNEL_ID = "id_notification_channel";
    private final IBinder binder = new CloveNetService.LocalBinder();
    private final int sampleLimit;
    Runnable pendingRunnable;
    Handler handler;
    UpdateLocationApiRequest locationRequest;
    Gson gson;
    String statusMessage;
    /**
     * Code of the panic being handled, or null when none. It is kept in the PANIC_CODE preference,
     * where an empty string means none.
     */
    private String panicCode;
    private String userId;
    /**
     * Lines joined into the status notification; clearPanicCode removes an entry equal to a given
     * panic code.
     */
    private ArrayList<String> notificationLines;
    private boolean panicActive;
    /**
     * Set when an alert arrives, cleared by resetPanicState.
     */
    private boolean alertPending;
    private Location lastLocation;

    /**
     * Gives every field its initial value; sampleLimit is final and is assigned only here.
     */
    public CloveNetService() {
        sampleLimit = 5;
        pendingRunnable = null;
        handler = new Handler();
        locationRequest = new UpdateLocationApiRequest();
        gson = new Gson();
        statusMessage = "";
        panicCode = null;
        userId = null;
        notificationLines = new ArrayList<>();
        panicActive = false;
        alertPending = false;
        lastLocation = null;
        sampleCount = 0;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what Android delivers when it recreates a START_STICKY service. The
        // service then sends itself an explicit start, through startForegroundService on O and
        // above, and carries on with the checks below.
        if (intent==null) {
            Intent restartIntent = new Intent(getBaseContext(), CloveNetService.class);


            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android O and above needs startForegroundService
                startForegroundService(restartIntent);
            }
            else {
                startService(restartIntent);
            }



        }
        // Before signup there is no user, so the service stops and asks not to be recreated.
        if (!Prefs.isSignupDone(getApplicationContext())) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        this.userId = Prefs.getUserId(getApplicationContext());
        String userCode = Prefs.getUserCode(getApplicationContext());
        PreferenceUtils.getString(CloveNetService.this, CloveCommonPreferenceKey.USER_SESSION_ID.toString(), "");
        AppUtils.isEmptyString(userCode);

        // The in-memory code wins; only when it is null is the preference read, and a stored empty
        // string maps back to null.
        if (this.panicCode == null)
            this.panicCode = PreferenceUtils.getValue(this, CloveCommonPreferenceKey.PANIC_CODE, "");
        if ("".equals(this.panicCode))
            this.panicCode = null;

        // Passing null removes nothing. An empty line list cancels the status notification;
        // otherwise the notification is reposted.
        clearPanicCode(null); // opens or closes the notification bar intent for dashboard

       return START_STICKY; // set return type to STICKY so that android ca stop over and do not kill the service
    }


    @Override
    public void onCreate() {


            //----------------Step count Registrations for clovers------------------//

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Every step-detector event reaches onSensorChanged until onDestroy unregisters the
            // listener.
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        LogUtil.log(TAG,"onCreate ==== "+TAG);

        // On O and above, a channel must exist before posting, and startForeground must follow a
        // startForegroundService call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.titan_notification_fg_msg), NotificationManager.IMPORTANCE_LOW);
                //Get notification services and create a channel.
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.app_name))
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_titanconnected))//Optional
                        .setSmallIcon(R.drawable.notificat)
                        .setContentIntent(AppUtils.createDashboardIntent(CloveNetService.this))
                        .setContentText(getString(R.string.titan_notification_fg_msg))//Optional
                        .setAutoCancel(true).build();
                startForeground(CLOVE_CONNECTED_INDEX, notification);
                LogUtil.log(TAG,"After startForeground ====");


            }


            // Subscribes the @Subscribe handlers below; onDestroy unsubscribes them.
            registerBus();

            super.onCreate();

      }




    @Subscribe(sticky = true)
    public void onPanicAlertReceived(SharedLocation message) {
        // Removing the sticky event means a later registration does not replay it.
        EventBus.getDefault().removeStickyEvent(message); // taken: a later start of the service does not take it again

        // Messages already notified skip the duplicate and busy checks, and also skip the
        // notification below; they still open DoNotPanicActivity.
        if(!message.isAlreadyNotified() && message.getPanicCode() != null) {
            PanicMessageRepository pmRepo = PanicMessageRepository.getInstance();
            // A code the repository already holds is dropped with no notification.
            if(pmRepo.find(this, message.getPanicCode()) != null) return;

            // The service counts as busy when the repository has any entry and not all entries are
            // resolved.
            if(pmRepo.count(this) > 0 && !pmRepo.allResolved(this)) {
                // notify about other needy but dont go to panic and do nothing here
                NotificationHelper.getInstance().showSimpleNotification(getBaseContext(), "Alert", message.getName() + " needs your Help! Ignored as you are already busy in another scenario", message.getNotificationData());
                pmRepo.add(this, message); // but save data
                return;
            }

        }
        // The new alert becomes the current panic, and its location tracking starts fresh.
        panicCode = message.getPanicCode();
        alertPending = true;
        lastLocation = null;
        // We want to bring our doNotPanic activity to front
        if(!message.isAlreadyNotified()) {
            NotificationHelper.getInstance().showSimpleNotification(getBaseContext(), "Alert", message.getName() + " needs your Help!", message.getNotificationData());
            PanicMessageRepository.getInstance().add(this, message);
        }
        Intent doNotPanicIntent = new Intent(this, DoNotPanicActivity.class);
        doNotPanicIntent.putExtra("panic-message-key", message);
        // NEW_TASK is needed to start an activity from a Service context; EXCLUDE_FROM_RECENTS
        // keeps the screen out of the recents list.
        doNotPanicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(doNotPanicIntent);

    }


    @Subscribe
    public void  onPanicEnd(CloveCMPanicEndMessage panicEndMsg) {
        // Ending the current panic removes it, then moves to the latest remaining code or resets
        // when none is left. Ending another panic only removes that code, and adopts the latest
        // code if none is current.
        if (panicEndMsg.getPanicCode().equals(panicCode)) {
            PanicMessageRepository.getInstance().remove(this, panicEndMsg.getPanicCode());
            if(PanicMessageRepository.getInstance().count(this) > 0 ) {
                panicCode = PanicMessageRepository.getInstance().latestPanicId(this);
                lastLocation = null;
                if(panicCode == null)
                    resetPanicState();
            } else
                resetPanicState();
        }
        else {
            PanicMessageRepository.getInstance().remove(this, panicEndMsg.getPanicCode());
            if(panicCode==null)
                panicCode = PanicMessageRepository.getInstance().latestPanicId(this);
        }
    }

    /**
     * Returned by onBind; as declared, it adds nothing to Binder.
     */
    public class LocalBinder extends Binder {
    }


    private void registerBus(){
        EventBus.getDefault().register(this);
    }

    private void unregisterBus(){
        EventBus.getDefault().unregister(this);
    }


    
    /**
     * Clears the in-memory and stored panic code and every panic flag, and cancels any pending
     * runnable.
     */
    private void resetPanicState() {
        lastLocation = null;
        handler.removeCallbacks(pendingRunnable);
        PreferenceUtils.saveValue(this, CloveCommonPreferenceKey.PANIC_CODE,"");
        panicActive = false;
        alertPending = false;
        panicCode = null;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops EventBus from holding and calling the destroyed service.
        unregisterBus();
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Always cancels id CLOVE_CONNECTED_INDEX first. The notification is posted again only when
     * canceledAlert is false, with the joined lines as its title and a tap that opens the
     * "CloveCloveNetDashBoardActivityIF" action.
     */
    private void updateForegroundNotification(boolean canceledAlert) {

        Intent notificationIntent = new Intent("CloveCloveNetDashBoardActivityIF");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,  notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = null;

        if(canceledAlert) {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.clove_logo_white)
                    .setContentTitle((CharSequence) "Cove is Enabled")
                    .setContentIntent(pendingIntent)
                    .setContentText("Cove is UP and Running !");
        }
        else {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.clove_logo_white)
                    .setContentTitle((CharSequence) buildNotificationText())
                    .setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(CLOVE_CONNECTED_INDEX);

        if(!canceledAlert) {
            notificationManager.notify(CLOVE_CONNECTED_INDEX, builder.build());
        }
    }

    /**
     * Each line is followed by a newline, so ["a", "b"] gives "a\nb\n" and an empty list gives "".
     */
    public String buildNotificationText() {String text = "";
        for(int i=0; i<notificationLines.size(); i++) {
            text += notificationLines.get(i) + "\n";
        }
        return text;
    }

    private void clearPanicCode(String panicCode) {

        if(panicCode != null && notificationLines.size() > 0) {
            // ArrayList.remove(Object) removes only the first equal entry.
            if(notificationLines.contains(panicCode))
                notificationLines.remove(panicCode);
        }

        if(notificationLines.size() == 0)
            updateForegroundNotification(true);
        else {
            updateForegroundNotification(false);
        }
    }



    //----------------Pedometer Methods Start Here--------------//



    @Override
    public void onSensorChanged(SensorEvent event) {
        // The step detector reports 1.0 for each detected step. The value is cast to int, or -1 if
        // the event has no values, and sent as a "DatabaseOperationBroadCast" broadcast for
        // insertion.
        if(event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {


            float[] values = event.values;
            int step = -1;
            if (values.length > 0) {
                step = (int) values[0];
            }


            Intent dbBroadCast = new Intent();
            dbBroadCast.setAction("DatabaseOperationBroadCast");
            dbBroadCast.putExtra("DbOperationType", DbOperationType.INSERT_COVENET_DATA);
            dbBroadCast.putExtra("pedoDataCovenet",step);
            sendBroadcast(dbBroadCast);



        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
