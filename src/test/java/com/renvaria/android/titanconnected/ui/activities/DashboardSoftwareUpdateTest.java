package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import unnamed.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ApiClient;
import unnamed.AppPreferences;
import unnamed.Prefs;
import unnamed.RoomTestSupport;
import unnamed.WatchManager;

/**
 * Job 14: on start the dashboard posts its software/update report; the reply decides the update
 * dialog. A local server in the test plays the update service (the server stand-in offers none).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardSoftwareUpdateTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private HttpServer server;
    private String reply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("software/update") ? reply
                    : "{\"status\":\"ERROR\",\"message\":\"none\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(ApiClient.BASE_URL_KEY, Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        ApiClient.reset();
        Prefs.setBtPairingDone(context, true);
        AppPreferences.getInstance(context).setSelectedDeviceModel(DeviceModel.MM02);
        WatchManager.getInstance(context);
    }

    @After
    public void tearDown() {
        ApiClient.reset();
        server.stop(0);
    }

    /**
     * A BLOCK reply in ENFORCE mode: the dashboard shows the reply's message in a dialog that
     * cannot be dismissed, with no Skip, and its OK opens the page the reply names.
     */
    @Test
    public void enforcedUpdateOpensTheReturnedPage() throws Exception {
        reply = "{\"status\":\"OK\",\"data\":{\"status\":\"BLOCK\",\"message\":\"Please update\","
                + "\"update\":{\"mode\":\"ENFORCE\",\"url\":\"https://store.example/app\","
                + "\"detail\":{\"title\":\"New\",\"note\":\"Fixes\"}}}}";
        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = screen.get();
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && "Please update".equals(String.valueOf(shadowOf(latest).getMessage()))) {
                dialog = latest;
            }
        }
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/app", opened.getDataString());
        screen.pause().stop().destroy();
    }
}
