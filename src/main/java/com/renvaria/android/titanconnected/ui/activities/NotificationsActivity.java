/*
 * Edits the band's notification settings, with dndSwitch acting as a master switch over three
 * child switches: SMS, incoming call and app reminders. onCreate reads the stored Notification
 * from Prefs and the app-reminder flag from PreferenceUtils, wires every listener, and only then
 * sets the master switch so that its listener can update the children. While the master switch is
 * off, the children are unchecked and cannot be tapped. Turning it on restores them to the values
 * loaded at startup. Save writes the result back to Prefs and PreferenceUtils, calls
 * BandSettingsManager.uploadBandSettings and closes the screen.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.BandSettingsModel;

import com.renvaria.android.titanconnected.R;

import unnamed.AppUtils;
import unnamed.BandSettingsManager;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.MessageDialog;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import android.support.v4.content.ContextCompat;

public class NotificationsActivity extends CloveBaseActivity {

    /**
     * These three flags hold the stored states loaded in onCreate. Each stays false when no
     * Notification is stored or its sub-object is missing, and the dnd listener restores the child
     * switches from them.
     */
    private boolean dndEnabled = false;
    private boolean callNotifyEnabled = false;
    private boolean smsNotifyEnabled = false;
    private TextView notificationAccessLabel;
    private Button saveButton;
    /**
     * Set to this in onCreate, after initViews, and used by the listeners for preferences, dialogs
     * and colors.
     */
    private Context hostContext;
    TextView titleText;
    CardView sedentaryCard;
    TextView descriptionText;
    SwitchCompat dndSwitch;
    SwitchCompat smsSwitch;
    TextView dndLabel;
    SwitchCompat callSwitch;
    TextView smsLabel;
    SwitchCompat appReminderSwitch;
    TextView callLabel;

    @Override
    public void onBackPressed() {
        // Logs after the default back handling. Both the back icon and the system back button
        // reach here.
        super.onBackPressed();

        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                .setScreenName(getScreenName())
                .setUiElementName(ButtonName.back_button.toString())
                .setDescription(UiAction.open_alarm_screen.toString())
        );


    }

    @Override
    public String getScreenName() {
        return ScreenName.notifications_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ButterKnife.bind(this);
        // Must run before any listener or state setup below, because every view field is assigned
        // there; it also pre-checks the dnd switch.
        initViews();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hostContext = this;
        // Captured as a local for the listeners, so the dnd listener restores the app-reminder
        // switch to this startup value, not to anything saved later.
        boolean isAppReminderOn = PreferenceUtils.getValue(this, CloveCommonPreferenceKey.IS_APP_REMINDERS_ON, false);
        BandSettingsModel.DataBean.Notification notification = Prefs.getNotificationInfo(this);

        if (notification != null) {
            // Each flag is true only when its sub-object exists and reports enabled. The first
            // uses a ternary and the others short-circuit, with the same result.
            dndEnabled = notification.getDndSettings() != null ? notification.getDndSettings().isEnabled() : false;
            callNotifyEnabled = notification.getCallNotify() != null && notification.getCallNotify().isEnabled();
            smsNotifyEnabled = notification.getSmsNotify() != null && notification.getSmsNotify().isEnabled();
        }

        // Fires for user taps and for the setChecked call near the end of onCreate.
        dndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {

                // Turning on colors the track green and shows the explanatory dialog at most once
                // ever. It lightens the labels and restores the three children to their startup
                // values, with matching tints and taps allowed.
                if (b) {
                    dndSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(NotificationsActivity.this, R.color.green2), PorterDuff.Mode.SRC_IN);
                    if (!PreferenceUtils.getValue(hostContext, CloveCommonPreferenceKey.IS_DND_DIALOG_SHOWN, false)) {
                        MessageDialog messageDialog = new MessageDialog(
                                hostContext,
                                getString(R.string.str_dnd_title),
                                getString(R.string.str_dnd_content)
                        );
                        messageDialog.show();
                        // Saved right after showing, so the dialog appears only the first time the
                        // switch is ever turned on.
                        PreferenceUtils.saveValue(hostContext, CloveCommonPreferenceKey.IS_DND_DIALOG_SHOWN, true);
                    }
                    dndLabel.setTextColor(ContextCompat.getColor(hostContext, R.color.textColorLight));
                    smsLabel.setTextColor(ContextCompat.getColor(hostContext, R.color.textColorLight));
                    callLabel.setTextColor(ContextCompat.getColor(hostContext, R.color.textColorLight));
                    // If a value differs from the current state, these calls fire the child
                    // listeners, which retint and log their own events. The explicit tintSwitch
                    // calls below apply the same tint again.
                    smsSwitch.setChecked(smsNotifyEnabled);
                    callSwitch.setChecked(callNotifyEnabled);
                    appReminderSwitch.setChecked(isAppReminderOn);
                    tintSwitch(smsSwitch, smsNotifyEnabled);
                    tintSwitch(appReminderSwitch, isAppReminderOn);
                    tintSwitch(callSwitch, callNotifyEnabled);
                    smsSwitch.setEnabled(true);
                    callSwitch.setEnabled(true);
                    appReminderSwitch.setEnabled(true);
                    smsSwitch.setClickable(true);
                    callSwitch.setClickable(true);
                    appReminderSwitch.setClickable(true);

                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.dnd_switch.toString())
                            .addParam(EventBuilder.ParamKey.dnd.toString(), "true")
                    );
                } else {
                    // Turning off uses the plain label color and unchecks all three children. It
                    // blocks taps with setClickable(false) but leaves the children enabled rather
                    // than disabled.
                    dndSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(NotificationsActivity.this, R.color.inactiveSwitch), PorterDuff.Mode.SRC_IN);
                    dndLabel.setTextColor(ContextCompat.getColor(hostContext, R.color.textColor));
                    smsLabel.setTextColor(ContextCompat.getColor(hostContext, R.color.textColor));
                    callLabel.setTextColor(ContextCompat.getColor(hostContext, R.color.textColor));
                    smsSwitch.setChecked(b);
                    callSwitch.setChecked(b);
                    appReminderSwitch.setChecked(b);
                    smsSwitch.setEnabled(true);
                    callSwitch.setEnabled(true);
                    appReminderSwitch.setEnabled(true);

                    smsSwitch.setClickable(false);
                    callSwitch.setClickable(false);
                    appReminderSwitch.setClickable(false);

                    tintSwitch(smsSwitch, false);
                    tintSwitch(appReminderSwitch, false);
                    tintSwitch(callSwitch, false);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.dnd_switch.toString())
                            .addParam(EventBuilder.ParamKey.dnd.toString(), "false")
                    );
                }


            }
        });

        sedentaryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens IdleAlertAcivity, then logs the tap.
                Intent intent = new Intent(hostContext, IdleAlertAcivity.class);
                startActivity(intent);
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.sedentary_reminder_button.toString())
                        .setDescription(UiAction.open_sedentary_reminder_screen.toString())
                );
            }
        });

        appReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {

                if(b) {
                    // Both branches hide the access label; only the logged value differs.
                    notificationAccessLabel.setVisibility(View.GONE);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.app_reminder_button.toString())
                            .addParam(EventBuilder.ParamKey.app_reminder.toString(), "true")
                    );
                } else {
                    notificationAccessLabel.setVisibility(View.GONE);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.app_reminder_button.toString())
                            .addParam(EventBuilder.ParamKey.app_reminder.toString(), "false")
                    );
                }
                tintSwitch(appReminderSwitch, b);
            }
        });

        callSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // Retints and logs on every checked change, including the ones made in code by the
                // dnd listener and by onCreate.
                tintSwitch(callSwitch, b);
                if(b)
                {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.incoming_call_reminder_button.toString())
                            .addParam(EventBuilder.ParamKey.incoming_call_reminder.toString(), "true")
                    );
                }
                else
                {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.incoming_call_reminder_button.toString())
                            .addParam(EventBuilder.ParamKey.incoming_call_reminder.toString(), "false")
                    );
                }
            }
        });

        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // Same pattern as the call switch: retint, then log the new value.
                tintSwitch(smsSwitch, b);
                if(b)
                {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.sms_notification_button.toString())
                            .addParam(EventBuilder.ParamKey.sms_reminder.toString(), "true")
                    );

                }
                else
                {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.sms_notification_button.toString())
                            .addParam(EventBuilder.ParamKey.sms_reminder.toString(), "false")
                    );
                }
            }
        });

        notificationAccessLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the system notification-listener settings only when this package is not
                // already listed.
                if (!isNotificationListenerEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        // Runs the click handler once at launch, sending the user to the notification access
        // screen if access is missing.
        notificationAccessLabel.performClick();
        // initViews checked the switch, so this call fires the listener only when the stored dnd
        // value is false. The off branch then clears the children and logs a dnd=false event. When
        // the value is true nothing changes, and the block below does the setup the listener would
        // have done.
        dndSwitch.setChecked(dndEnabled);

        // The track color follows the stored value directly, whether or not the listener ran.
        if (dndEnabled) {
            dndSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green2), PorterDuff.Mode.SRC_IN);
        } else {
            dndSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.inactiveSwitch), PorterDuff.Mode.SRC_IN);
        }
        // Repeats the listener's on-state setup, without the dialog and the dnd log event, because
        // setChecked(true) on an already checked switch does not call the listener.
        if(dndEnabled) {
            // If a stored value differs from the layout's initial state, the child listener fires
            // here and logs an event, just as for a user tap.
            smsSwitch.setChecked(smsNotifyEnabled);
            appReminderSwitch.setChecked(isAppReminderOn);
            callSwitch.setChecked(callNotifyEnabled);
            smsSwitch.setEnabled(true);
            callSwitch.setEnabled(true);
            appReminderSwitch.setEnabled(true);
            smsSwitch.setClickable(true);
            callSwitch.setClickable(true);
            appReminderSwitch.setClickable(true);

            if (smsNotifyEnabled) {
                smsSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green2), PorterDuff.Mode.SRC_IN);
            } else {
                smsSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.inactiveSwitch), PorterDuff.Mode.SRC_IN);
            }

            if (isAppReminderOn) {
                appReminderSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green2), PorterDuff.Mode.SRC_IN);
            } else {
                appReminderSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.inactiveSwitch), PorterDuff.Mode.SRC_IN);
            }
            if (callNotifyEnabled) {
                callSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green2), PorterDuff.Mode.SRC_IN);
            } else {
                callSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.inactiveSwitch), PorterDuff.Mode.SRC_IN);
            }
        } else {
            // Matches the end state of the listener's off branch. The unchecking and logging were
            // already done when setChecked(false) changed the switch and fired the listener.
            smsSwitch.setEnabled(true);
            callSwitch.setEnabled(true);
            appReminderSwitch.setEnabled(true);

            smsSwitch.setClickable(false);
            callSwitch.setClickable(false);
            appReminderSwitch.setClickable(false);

            tintSwitch(smsSwitch, false);
            tintSwitch(appReminderSwitch, false);
            tintSwitch(callSwitch, false);
        }
    }

    /**
     * Paints the track green when true and the inactive color otherwise. It changes only the
     * color, never the checked state.
     */
    private void tintSwitch(SwitchCompat switchCompat, boolean shouldEnable) {
        if (shouldEnable) {
            switchCompat.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green2), PorterDuff.Mode.SRC_IN);
        } else {
            switchCompat.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.inactiveSwitch), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the secure setting that lists enabled notification listeners. It returns true when
     * that string contains this app's package name, which is a plain substring match. Any
     * exception while reading or matching gives false.
     */
    public boolean isNotificationListenerEnabled() {
        try {
            String pkgName = getApplication().getPackageName();
            final String flat = Settings.Secure.getString(getContentResolver(),
                    "enabled_notification_listeners");
            if (flat.contains(pkgName)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    private void initViews() {

        titleText = findViewById(R.id.tv_title);
        sedentaryCard = findViewById(R.id.cv_sedentary_reminder);
        descriptionText = findViewById(R.id.tv_desc);
        dndSwitch = findViewById(R.id.sw_dnd);
        // Pre-checked so that the later setChecked(dndEnabled) in onCreate fires the listener only
        // for a stored false.
        dndSwitch.setChecked(true);
        smsSwitch = findViewById(R.id.sw_sms_notification);
        dndLabel = findViewById(R.id.tv_dnd);
        callSwitch = findViewById(R.id.sw_incoming_call_reminder);
        smsLabel = findViewById(R.id.tv_sms);
        appReminderSwitch = findViewById(R.id.sw_button_app_reminder);
        callLabel = findViewById(R.id.tv_incoming_call);
        notificationAccessLabel = findViewById(R.id.notification_access);

        saveButton = findViewById(R.id.btn_save_notification_data);
        // Logs, saves and closes, in that order; finish runs as soon as saveSettings returns.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.save_button.toString())
                        .setDescription(UiAction.save_notification_data.toString())
                );

                saveSettings();
                finish();
            }
        });
    }

    /**
     * Stores the notification settings and passes them on to the band settings manager.
     */
    public void saveSettings() {
        // Starts from the stored Notification so that fields not touched here survive; a new one
        // is used when none is stored.
        BandSettingsModel.DataBean.Notification notification = Prefs.getNotificationInfo(this);
        if (notification == null) {
            notification = new BandSettingsModel.DataBean.Notification();
        }

        // Child settings are written only while the dnd switch is on. When it is off, the stored
        // SMS, call and app-reminder values are left unchanged, so the next launch restores them
        // to the children once the switch is turned back on.
        if (dndSwitch.isChecked()) {
            BandSettingsModel.DataBean.SmsNotify smsNotify = new BandSettingsModel.DataBean.SmsNotify();
            smsNotify.setEnabled(smsSwitch.isChecked());
            notification.setSmsNotify(smsNotify);

            BandSettingsModel.DataBean.CallNotify callNotify = new BandSettingsModel.DataBean.CallNotify();
            callNotify.setEnabled(callSwitch.isChecked());
            notification.setCallNotify(callNotify);

            PreferenceUtils.saveValue(this, CloveCommonPreferenceKey.IS_APP_REMINDERS_ON, appReminderSwitch.isChecked());
        }

        // The dnd state is written on every save. The whole Notification is then stored, and
        // BandSettingsManager.uploadBandSettings is called with this context.
        BandSettingsModel.DataBean.DndSettings dndSettings = new BandSettingsModel.DataBean.DndSettings();
        dndSettings.setEnabled(dndSwitch.isChecked());
        notification.setDndSettings(dndSettings);
        Prefs.saveNotificationInfo(this, notification);
        BandSettingsManager.uploadBandSettings(this);
    }
}
