/*
 * Handles incoming SMS broadcasts. onReceive passes the intent extras to processPdus, which
 * rebuilds each message from its PDU and treats the body as an OTP reply, as a comma-separated
 * marker message, or as neither. A marker message makes sure CloveNetService is running, then
 * decodes its payload into a SharedLocation that is posted sticky on the default EventBus. After
 * parsing, onReceive reads the stored notification settings from Prefs and posts a DndNotification
 * of type SMS unless those settings show SMS notify on and DND off.
 */
package lanvivel.commons.smsmodule;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Base64;

import lanvivel.commons.model.entities.DndNotification;
import lanvivel.commons.model.entities.NotifyEnum;
import lanvivel.commons.model.server.BandSettingsModel;
import lanvivel.commons.service.CloveNetService;

import unnamed.AesDecryptor;
import org.greenrobot.eventbus.EventBus;
import unnamed.SharedLocation;
import unnamed.Prefs;

public class CloveSMSReceiver extends BroadcastReceiver {

    private static final String TAG = "lanvivel.commons.smsmodule.CloveSMSReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Parsing runs first, so OTP and marker handling happen whether or not the DND event is
        // posted later.
        processPdus(intent.getExtras(), context);

        BandSettingsModel.DataBean.Notification notification = Prefs.getNotificationInfo(context);
        // Returns early only when all of these hold: settings are stored, SMS notify is present
        // and enabled, and DND settings are present and disabled. A null anywhere in the chain
        // falls through to posting the event.
        if (notification != null
                && notification.getSmsNotify() != null
                && notification.getSmsNotify().isEnabled()
                && notification.getDndSettings() != null
                && !notification.getDndSettings().isEnabled()) {
            return;
        }

        DndNotification dndNotification = new DndNotification(NotifyEnum.SMS);
        EventBus.getDefault().post(dndNotification);
    }

    /**
     * A null bundle does nothing. Any exception, such as a missing "pdus" array or a failed cast,
     * is printed and stops the loop, so remaining PDUs are skipped.
     */
    private void processPdus(Bundle bundle, Context context) {
        try {
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                String format;
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMessage = null;

                    // From API 23 (M) on, createFromPdu takes the "format" extra, which names the
                    // PDU encoding. Older releases use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        format = bundle.getString("format");
                        smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                    } else {
                        smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    smsMessage.getDisplayOriginatingAddress();

                    String msgFromIntent = smsMessage.getDisplayMessageBody();

                    onSmsMessage(smsMessage);

                    String codePrefix = "Use One Time Password (OTP) ";
                    String codeSuffix = " for registration with Clove";

                    String verificationCode = null;

                    String verificationCodePrefix = "Use One Time Password (OTP) ";
                    String verificationCodeSuffix = " for registration with COVE";

                    // Both templates have a 28-character prefix and a 28-character suffix. For
                    // "Use One Time Password (OTP) 123456 for registration with Clove" (62
                    // characters), substring(28, 62 - 28) gives "123456". The second branch
                    // differs only in its suffix.
                    if (msgFromIntent.startsWith(codePrefix) && msgFromIntent.endsWith(codeSuffix)) {
                        verificationCode = msgFromIntent.substring(
                                codePrefix.length(),
                                msgFromIntent.length() - codeSuffix.length());
                        onOtpCode(verificationCode);
                    } else if (msgFromIntent.startsWith(verificationCodePrefix) && msgFromIntent.endsWith(verificationCodeSuffix)) {
                        verificationCode = msgFromIntent.substring(
                                verificationCodePrefix.length(),
                                msgFromIntent.length() - verificationCodeSuffix.length());
                        onOtpCode(verificationCode);
                    } else {
                        // Any other body is read as "marker,payload". Only the first two fields
                        // are used, so text after a second comma is dropped.
                        String[] splitArray = msgFromIntent.split(",");
                        // split always yields at least one element, so splitArray[0] exists. The
                        // body must start with the fixed marker and have a second field.
                        if (splitArray != null
                                && splitArray[0].equals("CLOVE_d2hhdbmluZ29mdGhpcw")
                                && splitArray.length > 1) {

                            //Once Clove Message Received
                            startNetService(context);
                            // The service is started before the sticky post so that a subscriber
                            // exists, or will soon exist, to take the event.
                            handleCloveMessage(splitArray[1], smsMessage.getTimestampMillis());

                            // Leaves the PDU loop, so later PDUs in the same broadcast are not
                            // parsed.
                            break; //No further processing of msg required
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AES decryption is tried first. If it throws or returns null, the payload is Base64-decoded
     * with the platform default charset instead.
     */
    private void handleCloveMessage(String dataString, long receivedTimestampMillis) {
        String decryptString = null;
        try {
            decryptString = AesDecryptor.decrypt(dataString);
        } catch (Exception e) {
        }
        if (decryptString == null) {
            byte[] byteArray = Base64.decode(dataString, Base64.DEFAULT);
            decryptString = new String(byteArray);
        }

        String[] msgArray = decryptString.split(",");
        // Exactly five comma-separated fields are required, otherwise nothing is posted. For
        // "a,b,c,d,e", SharedLocation gets c, d, e, a, b, then false, the SMS timestamp and an
        // empty string.
        if (msgArray.length != 5) return;

        SharedLocation panicData = new SharedLocation(msgArray[2], msgArray[3], msgArray[4], msgArray[0], msgArray[1], false, receivedTimestampMillis, "");
        EventBus.getDefault().postSticky(panicData); // kept until the safety service, maybe still starting, takes it
    }

    /**
     * Scans getRunningServices for CloveNetService by class name and starts it only if it is not
     * found. From API 26 (O) on, startForegroundService is used, because background starts of
     * plain services are restricted there.
     */
    private void startNetService(Context context) {
        boolean isAlreadyRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CloveNetService.class.getName().equals(service.service.getClassName())) {
                isAlreadyRunning = true;
            }
        }
        if (!isAlreadyRunning) {
            Intent intent = new Intent(context, CloveNetService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    private void onSmsMessage(SmsMessage message) {
    }

    private void onOtpCode(String otpCode) {
    }
}
