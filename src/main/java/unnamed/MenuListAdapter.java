/*
 * Builds the rows of a settings menu from parallel title and subtitle arrays. For each row it
 * decides which of the title, subtitle, switch, icon and arrow show, and what the subtitle says.
 * The choice depends on the row's position and on the device model resolved once in the
 * constructor, and it reads stored preferences on every call. getView works in passes, and each
 * pass can override the one before. The passes are a default subtitle, then rows 0 to 2, then rows
 * counted back from the end, then a phone-locator switch on row 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.model.server.BandSettingsModel;

import com.renvaria.android.titanconnected.ui.activities.DashboardBaseActivity;

import java.util.List;
import android.support.v4.content.ContextCompat;

public class MenuListAdapter extends ArrayAdapter<String> {

    private final String[] items;
    /**
     * Read by position like items, so it needs at least as many entries as items.
     */
    private String[] subtitles = null;
    /**
     * Resolved once here, so a change of device type shows only in a new adapter.
     */
    private final DeviceModel deviceModel;
    /**
     * The host activity, asked whether do-not-disturb access is granted and asked to show the
     * related dialog.
     */
    DashboardBaseActivity activity;

    public MenuListAdapter(DashboardBaseActivity ctx, String[] items, String[] subtitles) {
        super(ctx, 0, items);
        this.items = items;
        this.subtitles = subtitles;
        this.activity = ctx;
        this.deviceModel = DialogUtils.getDeviceType(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The title text comes from the items array through ArrayAdapter's getItem.
        final String rec = getItem(position);
        final Context context = parent.getContext();
        View view = convertView;
        // Views are recycled, so any setting made for an earlier row stays unless a later pass
        // sets it again.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.profile_settings_item_layout, parent, false);
        }

        final TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(rec);
        final TextView subTitleView = (TextView) view.findViewById(R.id.subTitle);
        final SwitchCompat toggle = (SwitchCompat) view.findViewById(R.id.toggle);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        final ImageView arrowIcon = (ImageView) view.findViewById(R.id.arrowIcon);
        // Default for every row: the grey subtitle from the array with a trailing space, which
        // later branches may replace.
        subTitleView.setTextColor(getContext().getResources().getColor(R.color.grey_9b9b9b));
        subTitleView.setText(subtitles[position] + " ");

        // Row 1 subtitle: on MEIZU the next alarm time, on SS01 the city of the first dual time
        // zone, each falling back to the default.
        if (position == 1) {
            if (deviceModel == DeviceModel.MEIZU) {
                Boolean is_mand_info_completed = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.APP_USER_SETTINGS, false);
                // Without the completed-settings flag, the default subtitle stays.
                if (is_mand_info_completed) {
                    try {
                        // A null alarm text restores the grey default; any exception is printed
                        // and leaves the subtitle as it was.
                        if (Prefs.getNextAlarmTimeText(context) != null) {

                            subTitleView.setText("Upcoming " + Prefs.getNextAlarmTimeText(context) + " ");
                            subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                        } else {
                            subTitleView.setText(subtitles[1] + " ");
                            subTitleView.setTextColor(getContext().getResources().getColor(R.color.grey_9b9b9b));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (deviceModel == DeviceModel.SS01) {
                List<CityTimeZone> secTimeZones = PreferenceStore.getInstance(context).getSecondaryTimezones(context);
                int currentPosition = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION, 0);
                CityTimeZone cityTimeZone = secTimeZones.get(currentPosition);

                String cityInfoSubTitle = null;
                try {
                    // An empty time zone list or any other failure is caught, which leaves the
                    // city null so the default shows.
                    if (Prefs.getDualTimezone(context) != null)
                        cityInfoSubTitle = Prefs.getDualTimezone(context).getTimeZones().get(0).getCity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cityInfoSubTitle != null) {
                    subTitleView.setText(cityInfoSubTitle + " ");
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                } else {
                    subTitleView.setText(subtitles[position] + " ");
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.grey_9b9b9b));
                }
            }
        }

        if (position == 0) {

            // On these two models, row 0 is the phone locator switch.
            if (deviceModel == DeviceModel.MEIZU || deviceModel == DeviceModel.SS01) {

                Boolean is_locator_enable = PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, false);

                // A stored on state is turned off and saved when do-not-disturb access is missing,
                // unless the flag says the settings screen was not found. For example, on with the
                // flag false and no access gives off.
                if (is_locator_enable &&
                        (!PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.DND_SETTINGS_ACTIVITY_NOT_FOUND, false) && !activity.isDndAccessGranted())) {
                    PreferenceUtils.saveValue(getContext(), CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, false);
                    is_locator_enable = false;
                }


                // The switch is checked from the corrected state, and its track is tinted teal
                // when on and grey when off.
                toggle.setVisibility(View.VISIBLE);

                toggle.setChecked(is_locator_enable);
                if (is_locator_enable) {
                    subTitleView.setText(context.getString(R.string.on) + " ");
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                    toggle.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.teal_0097A7), PorterDuff.Mode.SRC_IN);
                } else {
                    subTitleView.setText(context.getString(R.string.off) + " ");
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.grey_9b9b9b));
                    toggle.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.grey_bdbdbd), PorterDuff.Mode.SRC_IN);
                }


                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);

                icon.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
            } else if (deviceModel == DeviceModel.MM01) {
                if (PreferencesManager.getInstance(context).getTimezone(0) == null) {
                    subTitleView.setText(subtitles[position] + " ");
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.grey_9b9b9b));
                } else {
                    TimeZoneEntry cityTimeZone = PreferencesManager.getInstance(context).getSecondaryTimeZones(context)
                            .get(PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION, 0));
                    String cityInfoSubTitle;
                    try {
                        cityInfoSubTitle = Prefs.getDualTimezone(context).getTimeZones().get(0).getCity();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cityInfoSubTitle = null;
                    }
                    if (cityInfoSubTitle != null) {
                        subTitleView.setText(cityInfoSubTitle + " ");
                    } else {
                        subTitleView.setText(subtitles[position] + " ");
                    }
                    // The dark color is set even when the city lookup fails and the default text
                    // shows.
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                }
                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
            } else if (deviceModel == DeviceModel.MM02) {
                if (Mm02Preferences.getInstance(context).getTimeZone(0) == null) {
                    subTitleView.setText(subtitles[position] + " ");
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.grey_9b9b9b));
                } else {
                    TimeZoneInfo cityTimeZone = Mm02Preferences.getInstance(context).getSecondaryTimeZones(context)
                            .get(PreferenceUtils.getValue(context, CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION, 0));
                    String cityInfoSubTitle;
                    try {
                        cityInfoSubTitle = Prefs.getDualTimezone(context).getTimeZones().get(0).getCity();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cityInfoSubTitle = null;
                    }
                    if (cityInfoSubTitle != null) {
                        subTitleView.setText(cityInfoSubTitle + " ");
                    } else {
                        subTitleView.setText(subtitles[position] + " ");
                    }
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                }
                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
            }

            // This applies to row 0 on every model, so the icons that the MM01 and MM02 branches
            // made visible end up hidden.
            titleView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.VISIBLE);

            icon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);

        } else if (position == 2) {

            // On these models, row 2 summarises notifications as on or off.
            if (deviceModel == DeviceModel.MEIZU || deviceModel == DeviceModel.SS01) {
                toggle.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);

                BandSettingsModel.DataBean.Notification notification = Prefs.getNotificationInfo(context);
                // All flags start off, so a missing record leaves them false.
                boolean is_call_noti_enable = false, is_sms_enable = false;
                boolean is_sedentary_noti_enable = false;
                boolean is_smart_sedentary_noti_enable = false;
                boolean is_app_noti_enable = false;

                if (notification != null) {
                    if (notification.getSmsNotify() != null) {
                        is_sms_enable = notification.getSmsNotify().isEnabled();
                    }

                    if (notification.getCallNotify() != null) {
                        is_call_noti_enable = notification.getCallNotify().isEnabled();
                    }
                }

                BandSettingsModel.DataBean.SedentaryAlertBean sedentaryAlertBean = Prefs.getSedentaryInfo(context);
                if (sedentaryAlertBean != null) {
                    is_sedentary_noti_enable = sedentaryAlertBean.isEnabled();
                    // A missing siesta part counts as disabled.
                    is_smart_sedentary_noti_enable = (sedentaryAlertBean.getSiestaData() == null) ? false : sedentaryAlertBean.getSiestaData().isEnabled();
                }

                // The app reminder, calendar and call flags come from local preferences, while the
                // SMS, call and sedentary flags above come from the stored band settings.
                is_app_noti_enable = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_APP_REMINDERS_ON, false);
                boolean isCalendarNotificationEnabled = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_CALENDAR_NOTIFICATIONS_ON, false);

                boolean is_wtrack_call_noti_enable = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_CALL_NOTIFICATION_ON, false);

                boolean isSiestaEnabled = AppPreferences.getInstance(context).isSiestaAlert();

                // Shows off only when do-not-disturb settings are enabled and all seven flags are
                // false; a missing notification record or disabled do-not-disturb shows on.
                if (notification != null && notification.getDndSettings().isEnabled()) {
                    if (!is_call_noti_enable && !is_sms_enable && !is_app_noti_enable && !is_sedentary_noti_enable
                            && !is_smart_sedentary_noti_enable && !isCalendarNotificationEnabled && !is_wtrack_call_noti_enable) {
                        subTitleView.setText(context.getString(R.string.off) + " ");
                        subTitleView.setTextColor(getContext().getResources().getColor(R.color.grey_9b9b9b));
                    } else {
                        subTitleView.setText(context.getString(R.string.on) + " ");
                        subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                    }
                } else {
                    subTitleView.setText(context.getString(R.string.on) + " ");
                    subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                }


            } else if (deviceModel == DeviceModel.MM01 || deviceModel == DeviceModel.MM02) {
                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
            }
        } else if (position == items.length - 1) {
            toggle.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            subTitleView.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        } else if (position == 1) {
            toggle.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.GONE);
        } else {
            toggle.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.GONE);
        }

        // SS01 has the arrow row and the rows without subtitle at other positions from the end
        if (deviceModel == DeviceModel.SS01) {

            // For example, with 10 items row 5 gets the arrow, and rows 6 to 8 show no subtitle,
            // leaving row 9 as the blank last row.
            if (position == items.length - 5) {
                arrowIcon.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
            }

            if (position > items.length - 5 && position < items.length - 1) {
                toggle.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
            }

        } else {
            // For example, with 10 items row 6 gets the arrow and row 7 shows no subtitle.
            if (position == items.length - 4) {
                arrowIcon.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
            }

            if (position == items.length - 3) {
                toggle.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
            }
        }


        // A checked row 0 saves the on state again and shows the on subtitle.
        if (deviceModel == DeviceModel.MEIZU || deviceModel == DeviceModel.SS01) {
            if (toggle.isChecked() && position == 0) {
                PreferenceUtils.saveValue(getContext(), CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, true);
                subTitleView.setText(context.getString(R.string.on) + " ");
                subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
            }


            // The listener is set on every row's switch but acts only for row 0, because it
            // captures the row's position.
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (position == 0) {
                        if (isChecked) {
                            Boolean dndActivityNotFound = PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.DND_SETTINGS_ACTIVITY_NOT_FOUND, false);
                            // Turning the switch on without access, while the settings screen
                            // exists, opens the dialog and returns without saving.
                            // setChecked(false) then fires this listener again with false, so the
                            // off branch below also saves off and clears the not-found flag.
                            if (!activity.isDndAccessGranted() && !dndActivityNotFound) {
                                activity.showDndDialog();
                                buttonView.setChecked(false);
                                AppUtils.logEvent("" + LegacyEventType.kh_tap, EventBuilder.create()
                                        .setScreenName("" + ScreenName.main_home_nav)
                                        .setUiElementName(ButtonName.phone_finder_switch_disable.toString())
                                        .setDescription("" + UiAction.disables_phone_finder));
                                return;
                            } else {
                                //save value in shaperencese
                                PreferenceUtils.saveValue(getContext(), CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, isChecked);
                                // The subtitle and tint match what binding shows for the on state.
                                subTitleView.setText(context.getString(R.string.on) + " ");
                                subTitleView.setTextColor(getContext().getResources().getColor(R.color.cardview_dark_background));
                                toggle.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.teal_0097A7), PorterDuff.Mode.SRC_IN);

                                AppUtils.logEvent("" + LegacyEventType.kh_tap, EventBuilder.create()
                                        .setScreenName("" + ScreenName.main_home_nav)
                                        .setUiElementName(ButtonName.phone_finder_switch_enable.toString())
                                        .setDescription("" + UiAction.enables_phone_finder));
                            }

                        } else {
                            subTitleView.setText(context.getString(R.string.off) + " ");
                            subTitleView.setTextColor(getContext().getResources().getColor(R.color.grey_9b9b9b));
                            toggle.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.grey_bdbdbd), PorterDuff.Mode.SRC_IN);
                            PreferenceUtils.saveValue(getContext(), CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, false);
                            // Clearing the not-found flag makes the next switch-on check access
                            // again.
                            PreferenceUtils.saveValue(getContext(), CloveCommonPreferenceKey.DND_SETTINGS_ACTIVITY_NOT_FOUND, false);
                        }
                    }
                }
            });

        }

        return view;
    }

}
