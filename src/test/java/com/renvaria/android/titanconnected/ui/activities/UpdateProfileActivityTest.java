package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.R;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DeviceModel;
import unnamed.Prefs;

/**
 * Job 35: the drawer's profile picture opens the profile; a new name goes to the server (PUT users/{id}) and is
 * stored from its reply; a new number is verified by a code sent to it and changed on the server (updateUserPhoneNo).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityTest {

    @Test
    public void profileChangesNameAndNumberOnTheServer() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);
            dashboard.findViewById(R.id.header_bb2_image).performClick();
            Activity profile = Onboarded.follow(run, dashboard, "UpdateProfileActivity");
            RecyclerView rows = profile.findViewById(R.id.list);

            row(rows, 0).performClick();
            Dialog name = ShadowDialog.getLatestDialog();
            ((EditText) name.findViewById(R.id.your_name)).setText("Ann Smith");
            name.findViewById(R.id.btnDone).performClick();
            Onboarded.await(run, () -> "Ann Smith".equals(Prefs.getUserData(run.app).getName()));
            assertEquals("Ann Smith", user(run).get("name").getAsString());

            row(rows, 3).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run.idle(100);
            Activity phone = Onboarded.follow(run, profile, "PhoneValidationActivityMicromotor");
            Onboarded.verifyNumber(run, phone, "+919812345678");
            assertEquals("+919812345678", Prefs.getUserPhoneNo(run.app));
            assertEquals("+919812345678", user(run).get("mobileNumber").getAsString());
        } finally {
            run.close();
        }
    }

    /** The action area of a row of the profile list, laid out as on the phone's screen. */
    private static View row(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        return rows.getChildAt(position).findViewById(R.id.actionLayout);
    }

    /** The user as the server stand-in keeps it (GET users/{id}). */
    private static JsonObject user(AppRun run) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(run.server.baseUrl() + "users/" + Prefs.getUserId(run.app)).openConnection();
        try (InputStreamReader in = new InputStreamReader(get.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
