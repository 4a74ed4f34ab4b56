package com.renvaria.mm02.dfu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * What a tap on the firmware update notification opens. With the update screen gone, it starts
 * DFUActivity again with the notification's extras; with the screen still open under it, it only
 * closes, so the tap brings that screen back.
 */
public class DFUNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            Intent intent = new Intent(this, DFUActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        finish();
    }
}
