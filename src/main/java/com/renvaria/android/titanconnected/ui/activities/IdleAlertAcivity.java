/*
 * Edits the watch's sedentary alert: its on flag, start and end time, reminder interval and a
 * siesta flag, all kept in one IdleAlertModel. onCreate loads the model from AppPreferences or, if
 * none is stored there, seeds it from the sedentary bean saved in Prefs. It then fills the views
 * with refreshViews and only after that attaches the listeners. Pickers and switches write
 * straight into the model. Save checks the fields and time range, stores the model in
 * AppPreferences and Prefs, uploads band settings and sends the model to the watch through
 * WatchManager, closing the screen once the watch accepts it.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.BandSettingsModel;

import com.renvaria.android.titanconnected.model.IdleAlertModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.renvaria.android.titanconnected.R;
import net.veltalio.lib.util.ConnectState;

import unnamed.UiAction;
import unnamed.EventBuilder;
import unnamed.AnalyticsEvent;
import unnamed.LegacyEventType;
import unnamed.AppUtils;
import unnamed.BandSettingsManager;
import unnamed.ButtonName;
import unnamed.DeviceModel;
import unnamed.DialogUtils;
import unnamed.DurationPickerDialog;
import unnamed.Prefs;
import unnamed.ScreenName;
import unnamed.SedentaryCallback;
import unnamed.TimePickerDialog;
import unnamed.ValuesCallback;
import unnamed.WatchManager;
import unnamed.AppPreferences;
import android.support.v4.content.ContextCompat;

public class IdleAlertAcivity extends CloveBaseActivity {

    RelativeLayout startTimeLayout, endTimeLayout, intervalLayout;
    TextView startTimeText, endTimeText, intervalText;
    public Button saveButton;
    /**
     * The single model every handler reads and writes. It is non-null after onCreate in both
     * branches, either loaded or newly created.
     */
    IdleAlertModel alertModel;
    /**
     * Set by taps on the sedentary switch and on the start, end and interval rows. When true, back
     * shows a confirmation dialog instead of leaving.
     */
    public boolean isModified;
    public SwitchCompat sedentarySwitch, siestaSwitch;
    private Context context;
    TextView endLabel, intervalLabel, startLabel;
    private ImageView startIcon, endIcon, intervalIcon;
    /**
     * Starts as DISCONNECTED and is raised only in the Save handler, from the state the watch
     * reports. Nothing here lowers it again, so a connection seen once still counts for later
     * saves in the same activity.
     */
    private ConnectState connectState;
    /**
     * Local store for the model, the idle and siesta flags, and the selected device model.
     */
    private AppPreferences settingsManager;

    /**
     * Reached through the ButterKnife binding, the explicit listener set in onCreate, and the
     * system back key. With unsaved edits it shows a dialog and stays on the screen. Otherwise it
     * leaves and logs a back tap.
     */
    @Override
    @OnClick(R.id.iv_back_button)
    public void onBackPressed() {
        if (isModified)
            DialogUtils.showDialog(this, getString(R.string.alert), getString(R.string.are_you_sure_you_want_to_exit), getString(R.string.cancel));
        else {
            super.onBackPressed();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_notification_screen.toString()));

        }
    }

    @Override
    public String getScreenName() {
        return ScreenName.sedentary_alert_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sedentary_alert);
        ButterKnife.bind(this);
        context = this;
        connectState = ConnectState.DISCONNECTED;
        bindViews();
        findViewById(R.id.iv_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        settingsManager = AppPreferences.getInstance(this);
        // Settings stored in AppPreferences take priority. Only when they are absent is the model
        // seeded from the saved preference bean.
        alertModel = settingsManager.getIdleAlertSettings();
        // Stored settings take priority, and refreshViews copies them into the switches and
        // labels.
        if (alertModel != null)
            refreshViews();
        else {
            // The bean's time strings are split on colons, and only parts 0 and 1 are used.
            // saveAlertSettings writes them as hour:minute:00, so an interval of "00:30:00" gives
            // hour 0 and minute 30, and an unpadded end such as "7:05:00" still parses to 7 and 5.
            BandSettingsModel.DataBean.SedentaryAlertBean info = Prefs.getSedentaryInfo(IdleAlertAcivity.this);
            alertModel = new IdleAlertModel();
            if (info != null) {
                alertModel.setIntervalHour(Integer.parseInt(info.getInterval().split(":")[0]));
                alertModel.setIntervalMinute(Integer.parseInt(info.getInterval().split(":")[1]));
                alertModel.setSedentaryStartHour(Integer.parseInt(info.getStartTime().split(":")[0]));
                alertModel.setSendetaryStartMinute(Integer.parseInt(info.getStartTime().split(":")[1]));
                alertModel.setSendetaryEndHour(Integer.parseInt(info.getEndTime().split(":")[0]));
                alertModel.setSendetaryEndMinute(Integer.parseInt(info.getEndTime().split(":")[1]));
                alertModel.setIsOn(info.isEnabled() == true ? 1 : 0);
                if (info.getSiestaData() != null)
                    alertModel.setIsSiestaOn(info.getSiestaData().isEnabled() == true ? 1 : 0);
                // Writes the seeded model back to AppPreferences, so the next visit takes the
                // first branch.
                settingsManager.setIdleAlertSettings(alertModel);
                refreshViews();
            } else {
                // Nothing is saved anywhere, so the fresh model keeps its defaults. This call
                // greys out the time rows and also sets the model's on flag to 0.
                setTimeFieldsEnabled(false);
            }
        }

        // Listeners are attached after refreshViews so that its setChecked calls don't fire them,
        // which would mark the screen as modified and log switch taps.
        setListeners();
    }

    /**
     * Looks up every view the handlers and refreshViews use, so it must run before either of them.
     * The devices card from the shared layout is hidden here.
     */
    private void bindViews() {
        startTimeLayout = (RelativeLayout) findViewById(R.id.layout_start_time);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeLayout = (RelativeLayout) findViewById(R.id.layout_end_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        intervalLayout = (RelativeLayout) findViewById(R.id.layout_interval_time);
        intervalText = (TextView) findViewById(R.id.tv_interval_time);
        sedentarySwitch = (SwitchCompat) findViewById(R.id.switch_time_interval);
        siestaSwitch = (SwitchCompat) findViewById(R.id.switch_siesta_alert);
        saveButton = (Button) findViewById(R.id.btn_save);
        endLabel = (TextView) findViewById(R.id.tv_end_time_label);
        intervalLabel = (TextView) findViewById(R.id.tv_interval_time_label);
        startLabel = (TextView) findViewById(R.id.tv_start_time_label);
        startIcon = (ImageView) findViewById(R.id.iv_start);
        endIcon = (ImageView) findViewById(R.id.iv_end);
        intervalIcon = (ImageView) findViewById(R.id.iv_interval);

        CardView cardView = (CardView) findViewById(R.id.devicesCardView);
        cardView.setVisibility(View.GONE);
    }

    /**
     * Wires the switches, the three picker rows and Save. Every handler changes the shared
     * alertModel, and Save is the only place it is stored or sent to the watch.
     */
    private void setListeners() {
        sedentarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both branches go through setTimeFieldsEnabled, which also sets the model's on
                // flag to 1 or 0, so the switch position and the model agree.
                if (b) {
                    sedentarySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(IdleAlertAcivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
                    setTimeFieldsEnabled(true);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.sedentary_reminder_button.toString()).addParam(EventBuilder.ParamKey.sedentary_reminder.toString(), "true"));
                } else {
                    sedentarySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(IdleAlertAcivity.this, R.color.SoftGrey), PorterDuff.Mode.SRC_IN);
                    setTimeFieldsEnabled(false);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.sedentary_reminder_button.toString()).addParam(EventBuilder.ParamKey.sedentary_reminder.toString(), "false"));
                }
                isModified = true;
            }
        });

        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isModified = true;
                // When the dialog reports values, the callback writes the hour and minute into the
                // model and shows the dialog's formatted text. isModified is already set when the
                // row is tapped, whether or not a value is then picked.
                TimePickerDialog picker = new TimePickerDialog(context, "Start Time", new ValuesCallback() {
                    @Override
                    public void onValuesChanged(String s, int hour, int minute) {
                        startTimeText.setText(s);
                        alertModel.setSedentaryStartHour(hour);
                        alertModel.setSendetaryStartMinute(minute);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.start_time_screen.toString()).setUiElementName(ButtonName.done_button.toString()).setDescription(UiAction.set_start_time.toString()));

                    }
                });
                // The picker opens on the model's current start time.
                if (alertModel != null) {
                    picker.setHour(alertModel.getSedentaryStartHour());
                    picker.setMinute(alertModel.getSendetaryStartMinute());
                }
                picker.show();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.start_time_button.toString()).setDescription(UiAction.open_start_time_dialog.toString()));
                isModified = true;
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isModified = true;
                TimePickerDialog picker = new TimePickerDialog(context, "End Time", new ValuesCallback() {
                    @Override
                    public void onValuesChanged(String s, int hour, int minute) {
                        endTimeText.setText(s);
                        alertModel.setSendetaryEndHour(hour);
                        alertModel.setSendetaryEndMinute(minute);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.end_time_screen.toString()).setUiElementName(ButtonName.done_button.toString()).setDescription(UiAction.set_end_time.toString()));

                    }
                });
                // The picker opens on the model's current end time.
                if (alertModel != null) {
                    picker.setHour(alertModel.getSendetaryEndHour());
                    picker.setMinute(alertModel.getSendetaryEndMinute());
                }
                picker.show();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.end_time_button.toString()).setDescription(UiAction.open_end_time_dialog.toString()));
                isModified = true;

            }
        });
        intervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the time rows, the interval picker is opened without the model's current
                // values.
                DurationPickerDialog picker = new DurationPickerDialog(context, "Interval Time",
                        new ValuesCallback() {
                            @Override
                            public void onValuesChanged(String s, int h, int m) {
                                alertModel.setIntervalHour(h);
                                alertModel.setIntervalMinute(m);
                                // The label shows only the minute part, so hour 0 and minute 45
                                // give "45 min".
                                String temp = String.format("%02d min", alertModel.getIntervalMinute());
                                intervalText.setText(temp);
                                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.interval_time_screen.toString()).setUiElementName(ButtonName.done_button.toString()).setDescription(UiAction.set_interval_time.toString()));
                            }
                        });
                picker.show();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.time_interval_button.toString()).setDescription(UiAction.open_interval_dialog.toString()));

                isModified = true;
            }
        });

        // Changes only the model's siesta flag. The flag reaches storage and the watch only when
        // Save runs.
        siestaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    siestaSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(IdleAlertAcivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
                    alertModel.setIsSiestaOn(1);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.siesta_button.toString()).addParam(EventBuilder.ParamKey.siesta.toString(), "true"));
                } else {
                    siestaSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(IdleAlertAcivity.this, R.color.SoftGrey), PorterDuff.Mode.SRC_IN);
                    alertModel.setIsSiestaOn(0);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.siesta_button.toString()).addParam(EventBuilder.ParamKey.siesta.toString(), "false"));

                }

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the alert on, three checks run in order, each failing with its own toast:
                // all fields set, a valid time range, and a watch connection.
                if (sedentarySwitch.isChecked()) {
                    if (alertModel.isConfigComplete()) {
                        if (isTimeRangeValid()) {
                            // Only a MEIZU watch reporting the AUTHED state name, or an SS01
                            // reporting CONNECTED, raises connectState. For any other model,
                            // connectState keeps whatever value it already had.
                            if(settingsManager.getSelectedDeviceModel() == DeviceModel.MEIZU) {
                                if (WatchManager.getCachedInstance().getConnectStateName().equalsIgnoreCase(ConnectState.AUTHED.toString()))
                                    connectState= ConnectState.AUTHED;

                            }else if(settingsManager.getSelectedDeviceModel() == DeviceModel.SS01){
                                if(WatchManager.getCachedInstance().getConnectStateName().equalsIgnoreCase(ConnectState.CONNECTED.toString()))
                                    connectState= ConnectState.CONNECTED;
                            }
                            if (connectState.equals(ConnectState.AUTHED) || connectState.equals(ConnectState.CONNECTED)) {
                                //save alert settings
                                settingsManager.setIdleAlertSettings(alertModel);
                                // Local storage and the server upload happen before the watch
                                // answers, so they remain even if the sync below fails.
                                saveAlertSettings(alertModel);
                                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.save_button.toString()).setDescription(UiAction.save_sedentary_settings.toString()));

                                //sync with the watch
                                WatchManager.getCachedInstance().setSedentaryAlert(alertModel, new SedentaryCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Only after the watch accepts the settings are the idle
                                        // and siesta flags in AppPreferences updated and the
                                        // screen closed. On failure the user stays here and can
                                        // save again.
                                        if (alertModel.getIsOn() == 1)
                                            settingsManager.setIdleAlert(true);
                                        else
                                            settingsManager.setIdleAlert(false);
                                        if (alertModel.getIsSiestaOn() == 1)
                                            settingsManager.setSiestaAlert(true);
                                        else
                                            settingsManager.setSiestaAlert(false);
                                        makeCloveToastFromResource(context, R.string.sedentary_alert_success, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }

                                    @Override
                                    public void onFailure() {
                                        makeCloveToastFromResource(context, R.string.sync_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else
                                makeCloveToastFromResource(context, R.string.sync_failed,Toast.LENGTH_SHORT).show();
                        } else {
                            // Also shown when the range is shorter than the interval, because
                            // isTimeRangeValid folds both checks into one result.
                            Toast.makeText(context, "Start hour should be less than end hour", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        makeCloveToastFromResource(context, R.string.sedentory_alert_fill_all, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With the alert switched off, no connection is needed. For SS01, any pending
                    // session sync is cancelled, which turns the watch's alert off; other watches
                    // are sent the switched-off settings. Then the model is stored and uploaded.
                    if (settingsManager.getSelectedDeviceModel() == DeviceModel.SS01)
                        WatchManager.getCachedInstance().cancelSs01Sync();
                    else
                        WatchManager.getCachedInstance().setSedentaryAlert(alertModel, new SedentaryCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    // Storing, uploading and finishing happen right away, and the non-SS01
                    // callbacks are empty, so the watch's answer doesn't affect this path.
                    settingsManager.setIdleAlertSettings(alertModel);
                    saveAlertSettings(alertModel);
                    // Only the idle flag is cleared here. The siesta flag in AppPreferences stays
                    // as it was.
                    settingsManager.setIdleAlert(false);
                    finish();
                }

            }
        });
    }

    /**
     * Both times are placed on today's date, so an overnight range such as 22:00 to 06:00 is
     * rejected. Start must be strictly before end, and the gap must be at least the whole
     * interval, hours and minutes. A parse failure returns false.
     */
    private boolean isTimeRangeValid() {

        SimpleDateFormat dateOnly = new SimpleDateFormat("yyyy-MM-dd"); // both times are placed on today's date
        // Hours and minutes are zero-padded to match the HH:mm pattern below, so 9 and 5 give
        // "09:05".
        String start = dateOnly.format(new Date()) + " " + String.format("%02d:%02d", alertModel.getSedentaryStartHour(), alertModel.getSendetaryStartMinute());
        String end = dateOnly.format(new Date()) + " " + String.format("%02d:%02d", alertModel.getSendetaryEndHour(), alertModel.getSendetaryEndMinute());

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = format1.parse(start);
            endDate = format1.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: start 09:00 and end 18:00 with an interval of 0 h 30 min give a 32,400,000 ms
        // gap against 1,800,000 ms, so the result is true. Start 10:00 and end 10:20 give
        // 1,200,000 ms, below the interval, so the result is false. The 60L keeps the interval in
        // long arithmetic.
        return startDate != null && endDate != null && startDate.getTime() < endDate.getTime() && endDate.getTime() - startDate.getTime() >= (alertModel.getIntervalHour() * 60L + alertModel.getIntervalMinute()) * 60 * 1000;
    }

    /**
     * Copies the model into the switches and labels. A -1 in the interval minute, start hour or
     * end hour is treated as not set and leaves all three labels as they are. In the on branch,
     * setTimeFieldsEnabled(true) runs only when those values are set, while the off branch greys
     * out the rows every time.
     */
    private void refreshViews() {
        if (alertModel.getIsOn() == 1) {
            sedentarySwitch.setChecked(true);
            sedentarySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(IdleAlertAcivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
            if (!(alertModel.getIntervalMinute() == -1 || alertModel.getSedentaryStartHour() == -1 || alertModel.getSendetaryEndHour() == -1)) {
                String intervalstring = String.format("%02d min", alertModel.getIntervalMinute());
                String startString = String.format("%02d:%02d", alertModel.getSedentaryStartHour(), alertModel.getSendetaryStartMinute());
                String endString = String.format("%02d:%02d", alertModel.getSendetaryEndHour(), alertModel.getSendetaryEndMinute());
                startTimeText.setText(startString);
                endTimeText.setText(endString);
                intervalText.setText(intervalstring);
                setTimeFieldsEnabled(true);
            }
        } else {
            sedentarySwitch.setChecked(false);
            sedentarySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(IdleAlertAcivity.this, R.color.SoftGrey), PorterDuff.Mode.SRC_IN);
            if (!(alertModel.getIntervalMinute() == -1 || alertModel.getSedentaryStartHour() == -1 || alertModel.getSendetaryEndHour() == -1)) {
                String intervalstring = String.format("%02d min", alertModel.getIntervalMinute());
                String startString = String.format("%02d:%02d", alertModel.getSedentaryStartHour(), alertModel.getSendetaryStartMinute());
                String endString = String.format("%02d:%02d", alertModel.getSendetaryEndHour(), alertModel.getSendetaryEndMinute());
                startTimeText.setText(startString);
                endTimeText.setText(endString);
                intervalText.setText(intervalstring);

            }
            setTimeFieldsEnabled(false);

        }

        // Siesta is shown from its own flag, whatever the sedentary switch shows.
        if (alertModel.getIsSiestaOn() == 1) {
            siestaSwitch.setChecked(true);
            siestaSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(IdleAlertAcivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        } else {
            siestaSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(IdleAlertAcivity.this, R.color.SoftGrey), PorterDuff.Mode.SRC_IN);
            siestaSwitch.setChecked(false);
        }

    }

    /**
     * Besides changing clickability and colours, this sets the model's on flag. So every caller,
     * including refreshViews and the onCreate fallback, also switches the alert on or off in the
     * model.
     */
    private void setTimeFieldsEnabled(boolean b) {
        endTimeLayout.setClickable(b);
        startTimeLayout.setClickable(b);
        intervalLayout.setClickable(b);
        endTimeLayout.setEnabled(b);
        startTimeLayout.setEnabled(b);
        intervalLayout.setEnabled(b);

        if (b) {
            alertModel.setIsOn(1);
            intervalLabel.setTextColor(getResources().getColor(R.color.Charcoal));
            endLabel.setTextColor(getResources().getColor(R.color.Charcoal));
            startLabel.setTextColor(getResources().getColor(R.color.Charcoal));
            startIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            endIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            intervalIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);

        } else {
            alertModel.setIsOn(0);
            intervalLabel.setTextColor(getResources().getColor(R.color.shade_grey));
            endLabel.setTextColor(getResources().getColor(R.color.shade_grey));
            startLabel.setTextColor(getResources().getColor(R.color.shade_grey));
            startIcon.setColorFilter(ContextCompat.getColor(this, R.color.shade_grey), PorterDuff.Mode.SRC_IN);
            endIcon.setColorFilter(ContextCompat.getColor(this, R.color.shade_grey), PorterDuff.Mode.SRC_IN);
            intervalIcon.setColorFilter(ContextCompat.getColor(this, R.color.shade_grey), PorterDuff.Mode.SRC_IN);

        }

    }

    /**
     * Converts the model into the bean format that onCreate reads back, stores it with Prefs, then
     * uploads band settings. Times become hour:minute:00, so an interval of 0 h 30 min gives
     * "00:30:00" and a start of 9:05 gives "09:05:00". The end hour is written unpadded, so 7:00
     * gives "7:00:00".
     */
    private void saveAlertSettings(IdleAlertModel alertModel) {
        BandSettingsModel.DataBean.SedentaryAlertBean bean = new BandSettingsModel.DataBean.SedentaryAlertBean();
        // Any non-zero flag counts as enabled, here and for the on flag below.
        bean.setSiestaData(new BandSettingsModel.DataBean.SiestaData(alertModel.getIsSiestaOn() == 0 ? false : true));
        bean.setEnabled(alertModel.getIsOn() == 0 ? false : true);
        bean.setInterval(String.format("%02d", alertModel.getIntervalHour()) + ":" + String.format("%02d", alertModel.getIntervalMinute()) + ":" + "00");
        bean.setStartTime(String.format("%02d", alertModel.getSedentaryStartHour()) + ":" + String.format("%02d", alertModel.getSendetaryStartMinute()) + ":" + "00");
        bean.setEndTime(alertModel.getSendetaryEndHour() + ":" + String.format("%02d", alertModel.getSendetaryEndMinute()) + ":" + "00");
        Prefs.saveSedentaryInfo(IdleAlertAcivity.this, bean);
        BandSettingsManager.uploadBandSettings(IdleAlertAcivity.this);

    }
}
