/*
 * Lists up to three alarms, lets the user switch each on or off, and opens a settings screen to
 * edit one. onStart registers with EventBus and, when the watch is authenticated, loadAlarms turns
 * the list stored in Prefs into the alarmInfos slots and fills the rows while the switch listeners
 * are detached. A toggle updates its slot, sends that alarm to the watch, saves all slots to Prefs
 * and uploads band settings. Edits return through onActivityResult, which merges the edited entry
 * into the stored list and uploads it. The switch1On to switch3On flags decide whether onAlarmsSet
 * shows a confirmation toast.
 */
package com.app.meizuapp.ui.alarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.BandSettingsModel;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.lib.model.AlarmInfo;
import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.WatchManagerProxy;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlarmsSetEvent;
import unnamed.AppUtils;
import android.databinding.DataBindingUtil;
import unnamed.ActivityAlarmBinding;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import com.renvaria.android.titanconnected.R;
import unnamed.ScreenName;
import org.greenrobot.eventbus.Subscribe;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import unnamed.BandSettingsManager;
import org.greenrobot.eventbus.EventBus;
import android.support.v4.content.ContextCompat;

/**
 * Shows three fixed alarm slots (rows, switches and alarmInfos entries 0-2). Alarms are read from
 * Prefs, and edits go to the watch through CmdSenderProxy before being stored back and
 * uploaded.
 */
public class AlarmActivity extends CloveBaseActivity {

    private static final String TAG = "AlarmActivity";
    ActivityAlarmBinding binding;
    private ProgressDialog progressDialog;
    /**
     * Set only when the user turns a switch on. onAlarmsSet shows its toast if any of these is
     * set, then clears all three.
     */
    private boolean switch1On, switch2On, switch3On;
    /**
     * Three slots filled by loadAlarms. They are null until alarms are loaded, and a slot stays
     * null when fewer than three alarms are stored.
     */
    private AlarmInfo alarmInfos[];
    /**
     * Held so the anonymous switch listeners can look up colours against this activity.
     */
    private AlarmActivity activityContext;

    @Override
    public String getScreenName() {
        return ScreenName.alarm_screen.toString();
    }

    /**
     * Read and written only by actionBarActionClicked.
     */
    private boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_alarm);
        binding.alarmRow1.setClickable(true);
        binding.alarmRow2.setClickable(true);
        binding.alarmRow3.setClickable(true);
        binding.actionBarAction.setVisibility(View.GONE);
        // The dialog cannot be cancelled by back or by outside taps; onStop, onAlarmsSet and
        // loadAlarms dismiss it when it is showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading...");
        activityContext = this;

    }

    /**
     * With on true, each switch gets a listener that recolours its track, logs the tap, writes the
     * new state into its alarmInfos slot, sends that alarm to the watch and saves all alarms. With
     * on false the listeners are removed, so setChecked calls made in the meantime trigger none of
     * this.
     */
    private void setSwitchListeners(boolean on) {
        if (on) {
            binding.alarmSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        switch1On = true;
                        // The track colour follows the state: battery_progress_color when on and
                        // color_grey_micromotor when off. updateAlarmRow applies the same pair.
                        binding.alarmSwitch1.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.battery_progress_color), PorterDuff.Mode.SRC_IN);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName())
                                .setUiElementName(ButtonName.alarm_switch_1.toString())
                                .addParam(EventBuilder.ParamKey.alarm.toString(), "true"));
                    } else {
                        switch1On = false;
                        binding.alarmSwitch1.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.color_grey_micromotor), PorterDuff.Mode.SRC_IN);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName())
                                .setUiElementName(ButtonName.alarm_switch_1.toString())
                                .addParam(EventBuilder.ParamKey.alarm.toString(), "false"));
                    }
                    // Requires alarmInfos to be loaded. Only slot 0 is sent to the watch, but
                    // saveAlarms stores all three slots.
                    alarmInfos[0].setIsOn(isChecked);
                    CmdSenderProxy.setAlarmClockInfo(alarmInfos[0]);
                    saveAlarms(alarmInfos);
                }
            });

            binding.alarmSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        switch2On = true;
                        binding.alarmSwitch2.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.battery_progress_color), PorterDuff.Mode.SRC_IN);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName())
                                .setUiElementName(ButtonName.alarm_switch_2.toString())
                                .addParam(EventBuilder.ParamKey.alarm.toString(), "true"));
                    } else {
                        switch2On = false;
                        binding.alarmSwitch2.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.color_grey_micromotor), PorterDuff.Mode.SRC_IN);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName())
                                .setUiElementName(ButtonName.alarm_switch_2.toString())
                                .addParam(EventBuilder.ParamKey.alarm.toString(), "false"));
                    }
                    alarmInfos[1].setIsOn(isChecked);
                    CmdSenderProxy.setAlarmClockInfo(alarmInfos[1]);
                    saveAlarms(alarmInfos);
                }
            });
            binding.alarmSwitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        switch3On = true;
                        binding.alarmSwitch3.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.battery_progress_color), PorterDuff.Mode.SRC_IN);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName())
                                .setUiElementName(ButtonName.alarm_switch_3.toString())
                                .addParam(EventBuilder.ParamKey.alarm.toString(), "true"));
                    } else {
                        switch3On = false;
                        binding.alarmSwitch3.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.color_grey_micromotor), PorterDuff.Mode.SRC_IN);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName())
                                .setUiElementName(ButtonName.alarm_switch_3.toString())
                                .addParam(EventBuilder.ParamKey.alarm.toString(), "false"));
                    }
                    alarmInfos[2].setIsOn(isChecked);
                    CmdSenderProxy.setAlarmClockInfo(alarmInfos[2]);
                    saveAlarms(alarmInfos);
                }
            });
        } else {
            binding.alarmSwitch1.setOnCheckedChangeListener(null);
            binding.alarmSwitch2.setOnCheckedChangeListener(null);
            binding.alarmSwitch3.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Converts each AlarmInfo into a ListBean for storage. An empty name becomes a single space,
     * the week bitmask is turned into day letters, and the time is written as HH:MM:00, so 7:05
     * becomes "07:05:00". The list replaces the saved alarms in Prefs and is then uploaded with
     * the other band settings.
     */
    private void saveAlarms(AlarmInfo[] alarmInfos) {
        BandSettingsModel.DataBean.AlarmBean alarmBean = new BandSettingsModel.DataBean.AlarmBean();
        ArrayList<BandSettingsModel.DataBean.AlarmBean.ListBean> list = new ArrayList<>();
        for (AlarmInfo alarmInfo : alarmInfos) {
            BandSettingsModel.DataBean.AlarmBean.ListBean listBean = new BandSettingsModel.DataBean.AlarmBean.ListBean();
            listBean.setIsOn(alarmInfo.isOn());
            listBean.setIndex(alarmInfo.getIndex());
            listBean.setName(AppUtils.isEmptyString(alarmInfo.getName()) ? " " : alarmInfo.getName());
            listBean.setIsRepeat(alarmInfo.isRepeat());
            listBean.setDays(AppUtils.daysToLetters(AppUtils.bitmaskToDays(alarmInfo.getWeek())).toString());
            listBean.setTime(String.format("%02d", alarmInfo.getHour()) + ":" + String.format("%02d", alarmInfo.getMinute()) + ":00");
            list.add(listBean);
            alarmBean.setList(list);

        }
        Prefs.saveAlarmInfo(this, alarmBean);
        BandSettingsManager.uploadBandSettings(this);
    }


    /**
     * Logs the back tap after leaving the screen; the logged event describes opening the home
     * dashboard.
     */
    public void backClicked(View v) {
        onBackPressed();
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.back_button.toString())
                .setDescription(UiAction.open_user_home_dashboard_screen.toString()));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 is the one openAlarmSettings uses for the settings screen.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                // The edited alarm is read from Prefs as a single entry, next to the full stored
                // list; data is not read.
                BandSettingsModel.DataBean.AlarmBean.ListBean obj = Prefs.getSingleAlarmInfo(this);
                BandSettingsModel.DataBean.AlarmBean list = Prefs.getAlarmInfo(this);
                if (list != null && list.getList() != null && list.getList().size() > 0 && obj != null) {
                    // Works on a copy and replaces the first entry whose index matches the edited
                    // one, keeping its position. With no match, the list is saved unchanged.
                    List<BandSettingsModel.DataBean.AlarmBean.ListBean> modleList = new ArrayList<>();
                    modleList.addAll(list.getList());
                    for (int i = 0; i < list.getList().size(); i++) {
                        if (list.getList().get(i).getIndex() == obj.getIndex()) {
                            modleList.remove(i);
                            modleList.add(i, obj);
                            break;
                        }
                    }
                    list.setList(modleList);
                    Prefs.saveAlarmInfo(this, list);
                }
                // Uploads even when the merge was skipped. It then reuses onAlarmsSet to close the
                // dialog and show the toast if a switch was turned on.
                BandSettingsManager.uploadBandSettings(this);
                onAlarmsSet(null);
            }
        }
    }


    /**
     * editMode is set to true just before it is tested, so this always runs the else branch. That
     * branch shows the switches, hides the edit indicators, sets the label to Edit, sets editMode
     * back to false and attaches the switch listeners.
     */
    public void actionBarActionClicked(View v) {
        binding.actionBarAction.setVisibility(View.GONE);
        editMode = true;
        if (!editMode) {
            binding.alarmSwitch1.setVisibility(View.GONE);
            binding.alarmSwitch2.setVisibility(View.GONE);
            binding.alarmSwitch3.setVisibility(View.GONE);
            binding.editIndicator1.setVisibility(View.VISIBLE);
            binding.editIndicator2.setVisibility(View.VISIBLE);
            binding.editIndicator3.setVisibility(View.VISIBLE);
            binding.alarmRow1.setClickable(true);
            binding.alarmRow2.setClickable(true);
            binding.alarmRow3.setClickable(true);
            binding.actionBarAction.setText("Done");
            editMode = true;
            setSwitchListeners(false);
        } else {
            binding.alarmSwitch1.setVisibility(View.VISIBLE);
            binding.alarmSwitch2.setVisibility(View.VISIBLE);
            binding.alarmSwitch3.setVisibility(View.VISIBLE);
            binding.editIndicator1.setVisibility(View.GONE);
            binding.editIndicator2.setVisibility(View.GONE);
            binding.editIndicator3.setVisibility(View.GONE);
            binding.alarmRow1.setClickable(true);
            binding.alarmRow2.setClickable(true);
            binding.alarmRow3.setClickable(true);
            binding.actionBarAction.setText("Edit");
            editMode = false;
            setSwitchListeners(true);
        }

    }

    /**
     * Index 0-2 selects which row, switch, time and repeat label to fill; any other index changes
     * nothing. The caller must detach the switch listeners first, since setChecked here would
     * otherwise fire them. Non-repeating alarms are labelled Once; repeating ones get a label
     * built from the days decoded from the week bitmask.
     */
    private void updateAlarmRow(AlarmInfo info, int index) {
        switch (index) {
            case 0:
                binding.alarmRow1.setVisibility(View.VISIBLE);

                if (info.isOn()) {
                    binding.alarmSwitch1.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.battery_progress_color), PorterDuff.Mode.SRC_IN);

                } else {
                    binding.alarmSwitch1.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.color_grey_micromotor), PorterDuff.Mode.SRC_IN);
                }
                binding.alarmSwitch1.setChecked(info.isOn());
                binding.alarmTime1.setText(AppUtils.formatTime(info.getHour(), info.getMinute()));
                if (info.isRepeat()) {
                    binding.alarmRepeat1.setText(AppUtils.buildRepeatLabel(AppUtils.bitmaskToDays(info.getWeek())));
                } else {
                    binding.alarmRepeat1.setText("Once");
                }
                break;

            case 1:
                binding.alarmRow2.setVisibility(View.VISIBLE);
                if (info.isOn()) {
                    binding.alarmSwitch2.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.battery_progress_color), PorterDuff.Mode.SRC_IN);

                } else {
                    binding.alarmSwitch2.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.color_grey_micromotor), PorterDuff.Mode.SRC_IN);
                }
                binding.alarmSwitch2.setChecked(info.isOn());
                binding.alarmTime2.setText(AppUtils.formatTime(info.getHour(), info.getMinute()));

                if (info.isRepeat()) {
                    binding.alarmRepeat2.setText(AppUtils.buildRepeatLabel(AppUtils.bitmaskToDays(info.getWeek())));
                } else {
                    binding.alarmRepeat2.setText("Once");
                }
                break;

            case 2:
                binding.alarmRow3.setVisibility(View.VISIBLE);

                if (info.isOn()) {
                    binding.alarmSwitch3.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.battery_progress_color), PorterDuff.Mode.SRC_IN);

                } else {
                    binding.alarmSwitch3.getTrackDrawable().setColorFilter(ContextCompat.getColor(activityContext, R.color.color_grey_micromotor), PorterDuff.Mode.SRC_IN);
                }
                binding.alarmSwitch3.setChecked(info.isOn());
                binding.alarmTime3.setText(AppUtils.formatTime(info.getHour(), info.getMinute()));

                if (info.isRepeat()) {
                    binding.alarmRepeat3.setText(AppUtils.buildRepeatLabel(AppUtils.bitmaskToDays(info.getWeek())));
                } else {
                    binding.alarmRepeat3.setText("Once");
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with EventBus.getDefault().unregister(this) in onStop.
        EventBus.getDefault().register(this);
        // Alarms load only when the connection state is AUTHED. Otherwise a toast asks the user to
        // connect, and the rows are left as they are.
        if (WatchManagerProxy.getConnectState() != null && WatchManagerProxy.getConnectState() == ConnectState.AUTHED) {
            loadAlarms();
        } else {
            makeCloveToast(AlarmActivity.this, "Please connect to watch and try again", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStop() {
        // Unregistering here matches the register in onStart, so no events arrive while the screen
        // is stopped. A dialog that is still showing is closed as well.
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Delivered on the main thread because it touches views. onActivityResult also calls it
     * directly with null, so the event itself is never read. The toast appears only if a switch
     * was turned on since the last call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmsSet(AlarmsSetEvent alarmsSetEvent) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (switch1On || switch2On || switch3On) {
            makeCloveToast(AlarmActivity.this, getResources().getString(R.string.alarm_set_message), Toast.LENGTH_SHORT).show();
            switch1On = false;
            switch2On = false;
            switch3On = false;
        }

    }


    /**
     * The row click handlers map rows 1-3 to slots 0-2. Each one needs loadAlarms to have filled
     * its slot.
     */
    public void alarm1Clicked(View v) {
        openAlarmSettings(alarmInfos[0]);
    }

    public void alarm2Clicked(View v) {
        openAlarmSettings(alarmInfos[1]);
    }

    public void alarm3Clicked(View v) {
        openAlarmSettings(alarmInfos[2]);
    }


    /**
     * Passes the alarm's fields as extras and starts the settings screen with request code 20,
     * which onActivityResult checks.
     */
    private void openAlarmSettings(AlarmInfo info) {
        Intent i = new Intent(this, AlarmSettingActivity.class);

        i.putExtra("alarm_id", info.getIndex());
        i.putExtra("alarm_hours", info.getHour());
        i.putExtra("alarm_mins", info.getMinute());
        i.putExtra("alarm_is_repeat", info.isRepeat());
        i.putExtra("alarm_is_on", info.isOn());
        i.putExtra("alarm_week", info.getWeek());
        startActivityForResult(i, 20);
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName())
                .setUiElementName(ButtonName.alarm_card.toString())
                .setDescription(UiAction.open_alarm_settings_screen.toString()));

    }

    /**
     * Rebuilds alarmInfos from the list saved in Prefs. When nothing is stored, alarmInfos and the
     * rows are left untouched.
     */
    public void loadAlarms() {
        BandSettingsModel.DataBean.AlarmBean alarmBeen = Prefs.getAlarmInfo(this);
        if (alarmBeen != null && alarmBeen.getList() != null && alarmBeen.getList().size() > 0) {

            alarmInfos = new AlarmInfo[3];
            int cnt = 0;
            for (BandSettingsModel.DataBean.AlarmBean.ListBean bean : alarmBeen.getList()) {
                AlarmInfo alarm_info = new AlarmInfo();
                alarm_info.setIsOn(bean.isOn());
                // Time is stored as HH:MM:SS, so parts 0 and 1 give the hour and minute. A missing
                // time falls back to 0:00.
                String time[];
                if (!AppUtils.isEmptyString(bean.getTime()))
                    time = bean.getTime().split(":");
                else
                    time = new String[]{"0", "0"};
                alarm_info.setIndex(bean.getIndex());
                alarm_info.setName(bean.getName());
                alarm_info.setIsOn(bean.isOn());
                alarm_info.setHour(Integer.parseInt(time[0]));
                alarm_info.setMinute(Integer.parseInt(time[1]));
                alarm_info.setIsRepeat(bean.isRepeat());

                // Bit i of the week mask is set when day (7 - i) is in the stored list
                List<Integer> days = AppUtils.parseDayString(bean.getDays());
                // Bit 0 is never set. For stored days 1 and 5, i = 6 matches day 1 and sets 64,
                // and i = 2 matches day 5 and sets 4, so the mask is 68.
                int bitmask = 0;
                for (int i = 1; i < 8; i++) {
                    if (days.contains(7 - i))
                        bitmask |= 1 << i;
                    else
                        bitmask &= ~(1 << i);
                }
                alarm_info.setWeek(bitmask);

                // Only the first three stored alarms get a slot; later ones are converted and then
                // dropped.
                if (cnt < 3) {
                    alarmInfos[cnt] = alarm_info;
                    cnt++;
                }
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Listeners are detached while the rows are filled, so setChecked does not send alarms
            // to the watch or save them again. They are reattached afterwards.
            setSwitchListeners(false);
            if (alarmInfos != null) {
                for (int i = 0; i < alarmInfos.length; i++) {
                    if (alarmInfos[i] != null) {
                        updateAlarmRow(alarmInfos[i], i);
                    }
                }
            }
            setSwitchListeners(true);

            ((CardView) binding.getRoot().findViewById(R.id.parent_layout)).setVisibility(View.VISIBLE);

        }
    }
}
