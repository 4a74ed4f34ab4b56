package lanvivel.commons.panichandlernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Telephony;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.OtherUser;
import com.renvaria.android.titanconnected.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.service.CloveNetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import unnamed.DeviceModel;
import unnamed.PanicMessageRepository;
import unnamed.Prefs;

/**
 * Jobs 39 to 41 from the app's start: the safety service the splash starts, a panic SMS from a user in
 * need (a second user of the server stand-in) raising the alert screen, and following a panic
 * whose SMS came while the service was stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class PanicJobsTest {

    @Test
    public void safetyServiceRaisesTheAlertOfAPanicSms() throws Exception {
        AppRun run = AppRun.phone();
        try {
            SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
            OtherUser bob = OtherUser.signUp(run.server, "+919812345678", "Bob Roy");
            Onboarded.atDashboard(run, DeviceModel.SS01);

            // Job 39: the splash started the safety service; each step is broadcast for storage.
            NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(notifications.getNotificationChannel("id_notification_channel") != null);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)).setValues(new float[]{1}).build());
            Intent step = shadowOf(run.app).getBroadcastIntents().get(shadowOf(run.app).getBroadcastIntents().size() - 1);
            assertEquals("DatabaseOperationBroadCast 1", step.getAction() + " " + step.getIntExtra("pedoDataCovenet", -1));

            // Job 40: Bob's panic SMS raises the alert: a notification, the stored alert and the alert screen.
            panic(run, bob);
            assertEquals("Bob Roy needs your Help!", shadowOf(notifications).getAllNotifications()
                    .get(shadowOf(notifications).size() - 1).extras.getString(Notification.EXTRA_TEXT));
            assertEquals(1, PanicMessageRepository.getInstance().count(run.app));
            Activity alert = alertScreen(run);
            assertEquals("Bob Roy needs help", ((TextView) alert.findViewById(R.id.fragment_sos_needy_name_tv)).getText().toString());
            alert.findViewById(R.id.fragment_sos_tellme_button).performClick();
            run.idle(100);
            alert.findViewById(R.id.fragment_dontpanic_show_me_button).performClick();
            assertTrue(run.follow(alert) instanceof NewPanicHandlerActivity);
            assertTrue(alert.isFinishing());
        } finally {
            run.close();
        }
    }

    @Test
    public void helperFollowsThePanicOnTheMapAndEndsItRescued() throws Exception {
        AppRun run = AppRun.phone();
        try {
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
            OtherUser bob = OtherUser.signUp(run.server, "+919812345678", "Bob Roy", photo.toByteArray());
            OtherUser cara = OtherUser.signUp(run.server, "+919811122233", "Cara Das");
            Onboarded.atDashboard(run, DeviceModel.SS01);
            // The phone restarted: the safety service is not running when Bob's panic SMS comes, and the SMS starts it.
            run.app.stopService(new Intent(run.app, CloveNetService.class));
            run.idle(100);
            String code = panic(run, bob, cara.id);
            assertEquals(1, PanicMessageRepository.getInstance().count(run.app));
            // Cara's phone tells the server where she is.
            cara.call("POST", "getalllocation", "{\"panicCode\":\"" + code + "\",\"userID\":\"" + cara.id
                    + "\",\"latitude\":\"13.0100\",\"longitude\":\"77.6400\"}");
            Activity alert = alertScreen(run);
            assertEquals("Bob Roy needs help", ((TextView) alert.findViewById(R.id.fragment_sos_needy_name_tv)).getText().toString());
            alert.findViewById(R.id.fragment_sos_tellme_button).performClick();
            run.idle(100);
            alert.findViewById(R.id.fragment_dontpanic_show_me_button).performClick();
            NewPanicHandlerActivity handler = (NewPanicHandlerActivity) run.follow(alert);
            TextView needy = handler.findViewById(R.id.panic_handler_user_name_tv);
            Onboarded.await(run, () -> needy.getText().length() > 0 && handler.map != null);
            assertEquals("Bob Roy", needy.getText().toString());
            // Bob's photo, from the address the server gives for it.
            Onboarded.await(run, () -> ((ImageView) handler.findViewById(R.id.panic_handler_user_photo_iv)).getDrawable() != null);

            // The map: Bob where he raised the alarm, Cara where her phone says she is.
            handler.findViewById(R.id.panic_handler_map_list_switch_icon_iv).performClick();
            assertEquals(new LatLng(12.9716, 77.5946), handler.needyMarker.getPosition());
            assertEquals("Bob", handler.needyMarker.getTitle());
            Marker caraMarker = handler.markerUsers.keySet().iterator().next();
            assertEquals(new LatLng(13.0100, 77.6400), caraMarker.getPosition());

            // Ann taps Cara and calls her through the server.
            View surface = handler.getSupportFragmentManager().findFragmentById(R.id.panic_handler_map_fragment).getView();
            Point at = handler.map.getProjection().toScreenLocation(caraMarker.getPosition());
            float reach = 24 * surface.getResources().getDisplayMetrics().density;
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - reach / 2, 0));
            ShadowDialog.getLatestDialog().findViewById(R.id.user_info_call_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_button).performClick();
            Onboarded.await(run, () -> toasted(run, handler.getString(R.string.call_connect_init_msg)));

            // The share link of the panic goes out by SMS.
            handler.findViewById(R.id.share_location_url_tv).performClick();
            Intent share = shadowOf(handler).getNextStartedActivity();
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("panic/" + code + "/"));

            // Ann drives to Bob: navigation opens, and the server tells the others.
            handler.findViewById(R.id.panic_state_driveButton).performClick();
            assertEquals("google.navigation:q=12.9716,77.5946", shadowOf(handler).getNextStartedActivityForResult().intent.getDataString());
            Onboarded.await(run, () -> bob.call("POST", "getActionsByGuardians", "{\"guardianUserID\":\"" + bob.id
                    + "\",\"panicCode\":\"" + code + "\"}").getAsJsonArray("items").size() == 1);

            // Bob is safe: the panic ends on the server and in the safety service.
            handler.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.panic_exit_dialog_confirm_needy_safe_button).performClick();
            Onboarded.await(run, handler::isFinishing);
            assertEquals("Bob Roy was rescued by Ann  Lee", bob.call("POST", "getalllocation", "{\"panicCode\":\"" + code
                    + "\",\"userID\":\"" + bob.id + "\"}").get("message").getAsString());
            assertEquals(0, PanicMessageRepository.getInstance().count(run.app));
        } finally {
            run.close();
        }
    }

    /** Once the helper has left the panic map, the closed screen stops asking the server where everyone is. */
    @Test
    public void aClosedPanicMapNoLongerFollowsThePanic() throws Exception {
        AppRun run = AppRun.phone();
        try {
            OtherUser bob = OtherUser.signUp(run.server, "+919812345678", "Bob Roy");
            OtherUser cara = OtherUser.signUp(run.server, "+919811122233", "Cara Das");
            Onboarded.atDashboard(run, DeviceModel.SS01);
            String code = panic(run, bob, cara.id);
            cara.call("POST", "getalllocation", "{\"panicCode\":\"" + code + "\",\"userID\":\"" + cara.id
                    + "\",\"latitude\":\"13.0100\",\"longitude\":\"77.6400\"}");
            Activity alert = alertScreen(run);
            alert.findViewById(R.id.fragment_sos_tellme_button).performClick();
            run.idle(100);
            alert.findViewById(R.id.fragment_dontpanic_show_me_button).performClick();
            ActivityController<NewPanicHandlerActivity> screen =
                    Robolectric.buildActivity(NewPanicHandlerActivity.class, shadowOf(alert).getNextStartedActivity()).setup();
            NewPanicHandlerActivity handler = screen.get();
            TextView needy = handler.findViewById(R.id.panic_handler_user_name_tv);
            Onboarded.await(run, () -> needy.getText().length() > 0 && handler.map != null);
            handler.findViewById(R.id.panic_handler_map_list_switch_icon_iv).performClick();
            Onboarded.await(run, () -> !handler.markerUsers.isEmpty());
            screen.pause().stop().destroy();

            // Cara moves on; the closed screen, no longer polling, does not hear of it.
            cara.call("POST", "getalllocation", "{\"panicCode\":\"" + code + "\",\"userID\":\"" + cara.id
                    + "\",\"latitude\":\"13.0200\",\"longitude\":\"77.6500\"}");
            run.idle(30000);
            Thread.sleep(2000);
            run.idle(100);
            assertEquals(new LatLng(13.0100, 77.6400), handler.markerUsers.keySet().iterator().next().getPosition());
        } finally {
            run.close();
        }
    }

    /** Whether the app showed a toast of its own look with this text. */
    private static boolean toasted(AppRun run, String text) {
        for (Toast toast : shadowOf(run.app).getShownToasts()) {
            TextView shown = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
            if (shown != null && shown.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** Bob raises a panic on the server that alerts Ann, and his phone texts hers; the panic code. */
    static String panic(AppRun run, OtherUser bob, String... alsoAlerted) {
        String alerted = "\"" + Prefs.getUserId(run.app) + "\"";
        for (String id : alsoAlerted) {
            alerted += ",\"" + id + "\"";
        }
        JsonObject panic = bob.call("POST", "createPanic", "{\"userID\":\"" + bob.id + "\",\"latitude\":\"12.9716\","
                + "\"longitude\":\"77.5946\",\"address\":\"MG Road\",\"toUserID\":[" + alerted + "]}");
        String code = panic.getAsJsonObject("data").get("panicCode").getAsString();
        String data = Base64.encodeToString((bob.id + ",Bob Roy,12.9716,77.5946," + code).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        run.app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).setPackage(run.app.getPackageName())
                .putExtra("pdus", new Object[]{pdu(bob.number, "CLOVE_d2hhdbmluZ29mdGhpcw," + data)}).putExtra("format", "3gpp"));
        run.idle(500);
        return code;
    }

    /** The screen the safety service opened for the alert (one, not two). */
    static Activity alertScreen(AppRun run) {
        Intent alert = null;
        for (Intent started; (started = shadowOf(run.app).getNextStartedActivity()) != null; ) {
            if (DoNotPanicActivity.class.getName().equals(started.getComponent().getClassName())) {
                assertTrue("a second alert screen", alert == null);
                alert = started;
            }
        }
        assertTrue("no alert screen", alert != null);
        Activity screen = Robolectric.buildActivity(DoNotPanicActivity.class, alert).setup().get();
        run.idle(100);
        return screen;
    }

    /** An SMS as the phone's radio hands it over (GSM deliver, UCS-2 text of at most 70 characters). */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}, 0, 7); // sent 2026-12-16 12:34:56
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
