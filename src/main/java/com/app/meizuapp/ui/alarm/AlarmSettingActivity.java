/*
 * Edits one alarm. The launching Intent supplies the id, time, repeat flag and weekday bitmask,
 * and these fill the time picker, the weekday list and the frequency label. The user changes the
 * time in the picker and toggles weekdays in a dialog that edits the shared dayItems and
 * selectedDays lists. Saving builds an AlarmInfo from the picker and those lists, sends it through
 * CmdSenderProxy, stores a matching ListBean in Prefs and shows a blocking progress dialog. The
 * screen closes with RESULT_OK when an AlarmsSetEvent arrives on the main thread, which is
 * received only between onStart and onStop.
 */
package com.app.meizuapp.ui.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.BandSettingsModel;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.baselib.util.MString;
import net.veltalio.lib.model.AlarmInfo;
import net.veltalio.lib.util.CmdSenderProxy;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlarmsSetEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.AppUtils;
import unnamed.DayItem;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import com.renvaria.android.titanconnected.R;
import unnamed.ScreenName;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ActivityAlarmSettingBinding;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import unnamed.WeekdayAdapter;
import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;

public class AlarmSettingActivity extends CloveBaseActivity implements
        TimePicker.OnTimeChangedListener{
    private static final String TAG = "AlarmSettingActivity";
    ActivityAlarmSettingBinding binding;
    /**
     * One DayItem per entry of the days_of_the_week array; a day's position in this list is the
     * day index used in selectedDays and in the weekday bitmask.
     */
    private List<DayItem> dayItems;
    /**
     * Day indexes currently chosen, kept in step with the selected flags of dayItems;
     * buildAlarmInfo reads it to build the bitmask.
     */
    private List<Integer> selectedDays;
    private int alarmId;
    private int alarmHours;
    private int alarmMinutes;
    private boolean isRepeat;
    private int alarmWeek;
    private boolean isOn;
    private ProgressDialog progressDialog;
    private AlertDialog editDialog;
    /**
     * Set only by time picker changes; when true, leaving the screen first asks whether to save.
     */
    private boolean isChanged = false;

    @Override
    public String getScreenName() {
        return ScreenName.alarm_settings_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_alarm_setting);

        // initDays must run before loadExtras, because updateViews marks entries of dayItems by
        // index.
        initDays();
        loadExtras(getIntent());

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until onAlarmsSet or backClicked dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.please_wait_string));

        // Registered after the picker was filled from the extras, so setting the initial time does
        // not mark the alarm as changed.
        binding.timePicker.setOnTimeChangedListener(this);
    }

    /**
     * Shows "Everyday" in the selected colour when all days are chosen, the highlighted day list
     * when only some are, and "Once" when repeat is off; selectedDays is read only in the partial
     * case, so callers pass null otherwise.
     */
    private void updateDaysText(boolean isRepeat, boolean isEveryday, List<Integer> selectedDays) {
        if(isRepeat) {
            if(isEveryday) {
                binding.frequency.setText("Everyday");
                binding.frequency.setTextColor(ContextCompat.getColor(this, R.color.alarm_day_selected));

            } else {
                binding.frequency.setTextColor(ContextCompat.getColor(this, R.color.alarm_day_unselected));
                binding.frequency.setText(AppUtils.highlightSelectedDays(selectedDays));
            }
        } else {
            binding.frequency.setText("Once");
            binding.frequency.setTextColor(ContextCompat.getColor(this, R.color.alarm_day_unselected));

        }
    }

    private void initDays() {
        dayItems = new ArrayList<>();
        selectedDays = new ArrayList<>();

        for (String day : getResources().getStringArray(R.array.days_of_the_week)) {
            DayItem dayItem = new DayItem();
            dayItem.label = day;
            dayItems.add(dayItem);
        }
    }

    /**
     * Without extras all fields keep their defaults; alarmId 0 then fails the 1..3 check in
     * buildAlarmInfo, so saving does nothing.
     */
    private void loadExtras(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            alarmId = extras.getInt("alarm_id");
            alarmHours = extras.getInt("alarm_hours");
            alarmMinutes = extras.getInt("alarm_mins");
            isRepeat = extras.getBoolean("alarm_is_repeat");
            alarmWeek = extras.getInt("alarm_week");
            isOn = extras.getBoolean("alarm_is_on");

            updateViews();
        }
    }

    private void updateViews() {

        // setHour/setMinute exist from API 23; older releases use the deprecated
        // setCurrentHour/setCurrentMinute.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            binding.timePicker.setHour(alarmHours);
            binding.timePicker.setMinute(alarmMinutes);
        } else {
            binding.timePicker.setCurrentHour(alarmHours);
            binding.timePicker.setCurrentMinute(alarmMinutes);
        }
        binding.timePicker.setIs24HourView(false);

        if(isRepeat) {

            // Decodes the stored weekday bitmask into day indexes and marks the matching dayItems,
            // so the repeat dialog opens with those days ticked.
            selectedDays = AppUtils.bitmaskToDays(alarmWeek);
            for(Integer d : selectedDays) {
                dayItems.get(d).selected = true;
            }

            CharSequence reapeatDays = AppUtils.buildRepeatLabel(selectedDays);
            binding.frequency.setText(reapeatDays);

        } else {
            binding.frequency.setText("Once");
            binding.frequency.setTextColor(ContextCompat.getColor(this, R.color.alarm_day_unselected));
        }
    }

    /**
     * Dismisses any pending progress dialog first; unsaved time edits then lead to the
     * save/discard prompt, whose save action is saveClickListener.
     */
    public void backClicked(View view) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(isChanged) {
            editDialog = AppUtils.showAlertDialog(this,
                    getString(R.string.edit_alarm_message),
                    getString(R.string.save),
                    getString(R.string.discard), saveClickListener, true);
        } else {
            finish();
        }
    }

    public void saveButtonClicked(View view) {
        // buildAlarmInfo returns null for an out-of-range time or an alarm id outside 1..3; in
        // that case nothing is sent or stored and no progress dialog appears.
        if(buildAlarmInfo() != null) {

            // Stays up until an AlarmsSetEvent reaches onAlarmsSet.
            progressDialog.show();

            CmdSenderProxy.setAlarmClockInfo(buildAlarmInfo());
            AlarmInfo alarmInfo = buildAlarmInfo();
            if (alarmInfo != null) {
                BandSettingsModel.DataBean.AlarmBean.ListBean listBean = new BandSettingsModel.DataBean.AlarmBean.ListBean();
                listBean.setIndex(alarmInfo.getIndex());
                // A blank name is stored as a single space instead of an empty value.
                String name = !AppUtils.isEmptyString(alarmInfo.getName()) ? alarmInfo.getName() : " ";
                listBean.setName(name);
                // Zero-padded HH:mm:ss; e.g. hour 7 and minute 5 give "07:05:00".
                String min = String.format("%02d", alarmInfo.getHour()) + ":" + String.format("%02d", alarmInfo.getMinute()) + ":00";
                listBean.setTime(min);
                listBean.setIsRepeat(alarmInfo.isRepeat());
                // The bitmask is turned back into day indexes and then into day letters through
                // AppUtils.
                listBean.setDays(AppUtils.daysToLetters(AppUtils.bitmaskToDays(alarmInfo.getWeek())));
                listBean.setIsOn(alarmInfo.isOn());
                Prefs.saveSingleAlarmInfo(this, listBean);
            }


            // log event
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(getScreenName())
                    .setUiElementName(ButtonName.save_button.toString())
                    .setDescription(UiAction.save_alarm_info.toString()));
        }
    }

    public void repeatClicked(View view) {

        // Not cancelable, so only the OK button closes it; each tap applies its change at once, so
        // OK only dismisses.
        final Dialog dialog = new Dialog(this);

        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_alarm_repeat_dialog);

        ListView daysList = (ListView) dialog.findViewById(R.id.daysList);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok_button);

        // The adapter shares the dayItems list, so a flipped selected flag shows once
        // notifyDataSetChanged runs.
        final WeekdayAdapter adapter = new WeekdayAdapter(this, R.layout.day_list_item, dayItems);
        daysList.setAdapter(adapter);
        daysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dayItems.get(position).selected) {
                    dayItems.get(position).selected = false;
                    // Cast to Integer so List.remove removes this value rather than the element at
                    // that index.
                    selectedDays.remove((Integer) position);
                } else {
                    dayItems.get(position).selected = true;
                    selectedDays.add(position);
                }

                // Seven chosen days mean every day; no chosen day turns repeat off and resets the
                // label to "Once".
                if (selectedDays != null && selectedDays.size() > 0) {
                    if(selectedDays.size() == 7){
                        isRepeat = true;
                        updateDaysText(true, true, selectedDays);
                    } else {
                        isRepeat = true;
                        updateDaysText(true, false, selectedDays);
                    }

                } else {
                    isRepeat = false;
                    updateDaysText(false, false, null);

                }

                adapter.notifyDataSetChanged();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // log event
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                .setScreenName(getScreenName())
                .setUiElementName(ButtonName.repeat_alarm_button.toString())
                .setDescription(UiAction.open_repeat_alarm_dialog.toString()));

    }

    /**
     * Reads the picker and returns null unless the hour is 0..23, the minute 0..59 and alarmId
     * 1..3; otherwise the result carries isRepeat, the weekday bitmask and the index, and is
     * marked displayed and on.
     */
    public AlarmInfo buildAlarmInfo() {
        AlarmInfo data = new AlarmInfo();
        String hour = null;
        String min = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ){
            hour = String.valueOf(binding.timePicker.getHour());
            min = String.valueOf(binding.timePicker.getMinute());
        } else {
            hour = String.valueOf(binding.timePicker.getCurrentHour());
            min = String.valueOf(binding.timePicker.getCurrentMinute());
        }

        // Validating Hour
        if (MString.isNumeric(hour)) {
            int hours = Integer.parseInt(hour);

            if (hours >= 0 && hours <= 23) {
                data.setHour(hours);
            } else {
                return null;
            }
        } else {
            return null;
        }

        // Validating Minute
        if (MString.isNumeric(min)) {
            int minutes = Integer.parseInt(min);

            if (minutes >= 0 && minutes <= 59) {
                data.setMinute(minutes);
            } else {
                return null;
            }
        } else {
            return null;
        }

        data.setIsRepeat(isRepeat);

        // Building week bitmask
        int bitmaskWeek = 0;
        // Day index d sets bit 7 - d, so indexes 0..6 map to bits 7..1 and bit 0 is never set;
        // e.g. selected days {0, 6} give 128 + 2 = 130.
        for(int i=1; i < 8; i++) {
            if (selectedDays.contains(7 - i)) {
                bitmaskWeek |= (1 << i);
            } else {
                bitmaskWeek &= ~(1 << i);
            }
        }

            data.setWeek(bitmaskWeek);

        // Validating ID
        String id = String.valueOf(alarmId);

        if (MString.isNumeric(id)) {
            int ids = Integer.parseInt(id);

            if (ids >= 1 && ids <= 3) {
                data.setIndex(ids);
                data.setIsDisplay(true);
                data.setIsOn(true);
            } else {
                return null;
            }
        } else {
            return null;
        }

        return data;
    }

    /**
     * Delivered on the main thread; closes the progress dialog and finishes with RESULT_OK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmsSet(AlarmsSetEvent event) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the activity is started, so an AlarmsSetEvent posted while
        // it is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        isChanged = true;
    }

    /**
     * Gives the same prompt as backClicked when the time was changed; otherwise normal back
     * handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(isChanged) {
            editDialog = AppUtils.showAlertDialog(this,
                    getString(R.string.edit_alarm_message),
                    getString(R.string.save),
                    getString(R.string.discard), saveClickListener, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Save action of the prompt: closes the prompt if it is still showing and the activity is not
     * finishing, then clicks the save button so the regular save path runs.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (editDialog != null && editDialog.isShowing() && !isFinishing()) {
                editDialog.dismiss();
            }
            binding.saveButton.performClick();
        }
    };
}
