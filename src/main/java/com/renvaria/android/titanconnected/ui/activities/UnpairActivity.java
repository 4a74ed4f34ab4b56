/*
 * Unpair screen that shows the paired watch's image, chosen by device model and colour, and a
 * button that unpairs. The button disconnects the watch and deletes stored sleep sessions. It then
 * clears the pairing, selection and calibration flags, marks the watch as swapped, and restarts
 * the splash flow. Because those flags are cleared, the splash routes to watch selection and
 * pairing again. The activity then finishes and broadcasts "FinishDashboardActivityIF" for any
 * registered receiver.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.WatchColor;

import com.renvaria.android.titanconnected.R;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.DeviceModel;
import unnamed.DialogUtils;
import unnamed.EventBuilder;
import unnamed.FitnessRepository;
import unnamed.LegacyEventType;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import unnamed.WatchManager;
import android.support.v4.content.LocalBroadcastManager;

public class UnpairActivity extends CloveBaseActivity {
    private TextView titleView;
    private ImageView watchImage;
    private Context context;
    private WatchManager watchManager;

    @Override
    public String getScreenName() {
        return ScreenName.unpair_screen.toString();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_unpair_watch);

        titleView = (TextView) findViewById(R.id.textView);
        titleView.setText(getString(R.string.unpair_title));

        context = this;
        // The cached WatchManager is the one disconnected when the user confirms the unpair.
        watchManager = WatchManager.getCachedInstance();

        updateWatchImage();
        setupUnpairButton();
    }

    /**
     * The device type is read again for each branch. Models and colours that no branch lists leave
     * the image from the layout in place.
     */
    private void updateWatchImage() {
        watchImage = (ImageView) findViewById(R.id.watch_image);
        WatchColor watchColor = AppPreferences.getInstance(this).getWatchColor();

        // For this model, white has its own image and every other colour shows the black one.
        if (DialogUtils.getDeviceType(this) == DeviceModel.MEIZU){
            if (watchColor.equals(WatchColor.WHITE)){
                watchImage.setImageResource(R.drawable.watch_white_cut);
            }
            else{
                watchImage.setImageResource(R.drawable.watch_bla_cut);
            }
        }
        else if (DialogUtils.getDeviceType(this)==DeviceModel.SS01){
            switch(watchColor) {
                case WHITE:
                    watchImage.setImageResource(R.drawable.laila_watch_white_cut);
                    break;
                case BLUE:
                    watchImage.setImageResource(R.drawable.laila_watch_blue_cut);
                    break;
                case ROSE_GOLD:
                    watchImage.setImageResource(R.drawable.laila_watch_rose_gold_cut);
                    break;
                default:
                    break;
            }
        }

        else if (DialogUtils.getDeviceType(this)==DeviceModel.MM01){
            //will hit in case of MM01
            switch(watchColor) {
                case WHITE:
                    watchImage.setImageResource(R.drawable.boo_watch_white_no_bg);
                    break;
                case RED_STRIP:
                    watchImage.setImageResource(R.drawable.add_device_watch_boo_red);
                    break;
                default:
                    break;
            }

        }
        else if (DialogUtils.getDeviceType(this)==DeviceModel.MM02){
            // images are chosen by the colour's ordinal
            switch (watchColor.ordinal()) {
                case 0:
                    watchImage.setImageResource(2131232080);
                    break;
                case 3:
                    watchImage.setImageResource(2131232081);
                    break;
                case 4:
                    watchImage.setImageResource(2131232082);
                    break;
                default:
                    break;
            }
        }
    }

    public void backClicked(View view) {
        onBackPressed();

        // Logged after back is triggered, as a tap on the back button of this screen.
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                EventBuilder.create().setScreenName(getScreenName())
                        .setUiElementName(ButtonName.back_button.toString())
                        .setDescription(UiAction.open_user_home_dashboard_screen.toString()));
    }


    private void setupUnpairButton() {
        Button cancelButton = (Button) findViewById(R.id.buttoncancel);
        cancelButton.setText(getString(R.string.unpair_text_belw));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watch is disconnected first, then the local sleep sessions are deleted.
                watchManager.disconnect(UnpairActivity.this);
                FitnessRepository.deleteAllSleepSessions(context);

                Intent intent = new Intent(UnpairActivity.this, SplashActivityMicromotor.class);
                // These flags must be cleared for the restarted splash to route back through watch
                // selection and pairing rather than straight to the dashboard.
                PreferenceUtils
                        .saveValue(UnpairActivity.this, CloveCommonPreferenceKey.IS_BT_PAIRING_DONE, false);
                Prefs.setWatchSelected(UnpairActivity.this, false);
                AppPreferences.getInstance(context).setWatchCalibrated(false);
                PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_WATCH_SWAPPED, true);
                startActivity(intent);
                PreferenceUtils
                        .saveValue(UnpairActivity.this, CloveCommonPreferenceKey.IS_BANNER_INFO_READ, false);
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                        EventBuilder.create().setScreenName(getScreenName())
                                .setUiElementName(ButtonName.confirm_button.toString())
                                .setDescription(UiAction.open_pick_your_watch_screen.toString()));

                // The dashboard is closed through the broadcast, so the splash flow is all that
                // remains after unpair.
                finish();
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("FinishDashboardActivityIF"));
            }
        });
    }


}
