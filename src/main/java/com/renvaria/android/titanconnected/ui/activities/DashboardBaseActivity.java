/*
 * Builds the watch dashboard screen: a navigation drawer with a model-specific menu, a profile and
 * battery header, and an options popup. The model comes from DialogUtils.getDeviceType, and the
 * model that keeps the plain dashboard_menu arrays is called the base model below. onCreate starts
 * the referral, push-token and fitness-summary requests, binds all views in initViews, and
 * registers with EventBus so battery events reach updateBattery until onDestroy. Opening the
 * drawer refreshes connection text, battery and profile from WatchManager and Prefs. Menu taps go
 * through onMenuItemSelected by position, and result codes 1021 and 4123 write preferences or
 * refetch the summary.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.WatchColor;
import lanvivel.commons.model.entities.BatteryLevel;
import lanvivel.commons.model.entities.DeviceNotFound;
import lanvivel.commons.model.fitness.FitnessDataModel;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;

import com.renvaria.android.titanconnected.R;
import com.renvaria.mm01.ui.activities.ActivityChronographTutorial;
import com.renvaria.mm01.ui.activities.MM01CalibrationActivity;
import com.renvaria.mm02.ui.activities.MM02CalibrationActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import renvaria.com.ss01.ui.activities.SS01CalibrationActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.MSettings;
import net.veltalio.lib.util.WatchManagerProxy;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BleState;
import unnamed.ConnectionState;
import unnamed.DeviceInfo;
import unnamed.DeviceModel;
import unnamed.DialogUtils;
import unnamed.EventBuilder;
import org.greenrobot.eventbus.EventBus;
import unnamed.FcmTokenUploader;
import unnamed.FitnessRepository;
import unnamed.ImageLoader;
import unnamed.IntentNavigator;
import unnamed.LegacyEventType;
import unnamed.MenuListAdapter;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ScreenName;
import org.greenrobot.eventbus.Subscribe;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import unnamed.WalkDashboardFragment;
import unnamed.WatchManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.arch.lifecycle.Observer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * This class prepares the main activity dashboard
 *
 */

public class DashboardBaseActivity extends CloveBaseActivity implements View.OnClickListener {
    /**
     * Class simple name, set as the tag on both API requests this screen sends.
     */
    private static final String TAG = DashboardBaseActivity.class.getSimpleName();


    private RelativeLayout rootLayout;
    private ListView dashboardList;
    private ProgressBar batteryProgress;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private TextView nameText;
    private TextView subtitleText;
    private ImageView avatarImage;
    private ProgressBar syncProgress;
    private ImageView profileImage;
    /**
     * Last user name shown in the header. onDrawerOpened compares the stored name with it and
     * reloads the avatar only when they differ, so it also works as a change marker.
     */
    private String userName;

    /**
     * Shared parser for fitness summary responses, reused by every response callback.
     */
    private Gson gson = new Gson();
    private ActionBarDrawerToggle drawerToggle;


    private WatchManager watchConnectionManager;
    /**
     * Self reference set early in onCreate so anonymous listeners and callbacks can pass this
     * activity as a Context. It is null until onCreate runs, so no method that reads it may be
     * called earlier.
     */
    private DashboardBaseActivity thisActivity;
    /**
     * The current options tooltip, or null. The options button toggles on it, and onStop dismisses
     * it so it does not stay up after the screen stops.
     */
    private SimpleTooltip optionsPopup;


    /**
     * Drawer that holds the menu list. It is closed on stop, on back, after most menu actions and
     * after a profile tap.
     */
    protected DrawerLayout drawerLayout;
    protected LinearLayout contentLayout;
    public Toolbar toolbar;
    /**
     * Preference store for the low-battery alert flag and the launch counter. It is assigned near
     * the end of onCreate, and updateBattery and the drawer callbacks read it.
     */
    private AppPreferences watchSettings;
    /**
     * Launch counter value read before the counter is incremented. The drawer's zero-battery
     * branch treats -1, or any value of 3 and above, as eligible.
     */
    private int promptCount;
    ImageView batteryIcon;
    ImageView secondaryIcon;

    public View overlayView;
    ImageView navIcon;
    public ScrollView scrollView;

    public ImageView watchImage;
    public TextView statusText;
    public ImageView headerImage;
    public TextView summaryText;

    public TextView headerTitle;
    public TextView bestDateText;
    public TextView bestValueText;

    private String[] menuTitles;
    private String[] menuSubtitles;
    /**
     * Adapter over menuTitles and menuSubtitles. notifyDataSetChanged is called on resume, on
     * drawer open and after the DND settings result, so the rows re-bind each time.
     */
    public MenuListAdapter menuAdapter;
    /**
     * Gate for the calibration, notification and about items in onMenuItemSelected. When false,
     * the tap shows the reset-watch toast and returns without closing the drawer. It starts true,
     * so those items are allowed until something clears it.
     */
    public boolean isWatchIdle = true;
    /**
     * Second gate, checked after isWatchIdle. When false, the tap shows the watch-not-ready toast
     * and likewise returns early.
     */
    protected boolean isWatchReady = true;

    /**
     * Fragment whose paging drives the options popup's jump-to-today item. When null, that item
     * keeps its layout defaults. onActivityResult sets it to null on the DashboardActivity
     * instance before refetching the summary.
     */
    protected WalkDashboardFragment dashboardView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there resolves
        // against it.
        setContentView(R.layout.activity_base_dashboard);
        // Stored before anything else so helpers that take thisActivity as a Context see a
        // non-null value.
        thisActivity = this;
        watchConnectionManager = WatchManager.getInstance(this);
        // The three network helpers start before the views are bound. Their results arrive
        // asynchronously, and of the three only fetchFitnessSummary touches views, through
        // updatePersonalBest on success.
        fetchReferral();
        registerFcmToken();
        fetchFitnessSummary();
        initViews();
        // Registration lets OnBatteryLevelChanged receive BatteryLevel events. EventBus rejects
        // registering the same subscriber twice, and onDestroy undoes this step.
        EventBus.getDefault().register(this);


        watchSettings = AppPreferences.getInstance(this);
        // The counter is read before it is incremented. With a stored value of 2, promptCount
        // becomes 2 and the store moves to 3, so the drawer's threshold of 3 is met on the next
        // launch.
        promptCount = watchSettings.getLowBatteryAlertCounter();
        watchSettings.incrementLowBatteryAlertCounter();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closing the drawer runs on every stop. Any exception is only printed, so the rest of
        // onStop still runs.
        try {
            drawerLayout.closeDrawer(Gravity.START);
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Only dismisses; the field keeps the dismissed instance, so the options button's
        // isShowing check decides whether a new popup is built.
        if (optionsPopup != null) {
            optionsPopup.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the menu rows each time the screen returns, so the adapter binds its rows again.
        menuAdapter.notifyDataSetChanged();

        // Net effect of the two checks below. Non-base models show the progress bar and the
        // secondary icon, with the battery icon hidden. The base model shows both icons and hides
        // the progress bar.
        if (DialogUtils.getDeviceType(thisActivity) != DeviceModel.MEIZU) {
            batteryProgress.setVisibility(View.VISIBLE);
            batteryIcon.setVisibility(View.GONE);
            secondaryIcon.setVisibility(View.GONE);

        } else {
            batteryIcon.setVisibility(View.VISIBLE);
            batteryProgress.setVisibility(View.GONE);
            secondaryIcon.setVisibility(View.VISIBLE);

        }
        if (DialogUtils.getDeviceType(thisActivity) != DeviceModel.MEIZU) {

            secondaryIcon.setVisibility(View.VISIBLE);
        }
        try {
            // Scrolls both the list and the outer ScrollView to the top. Failures are only
            // printed, so resuming is not interrupted.
            dashboardList.smoothScrollToPosition(0);
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds views and installs the listeners and the drawer toggle. It must run before onResume,
     * which uses menuAdapter, batteryProgress and the icons assigned here.
     */
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_dashboard_root);
        overlayView = (View) findViewById(R.id.view_overlay);
        navIcon = (ImageView) findViewById(R.id.nav_icon);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        scrollView = (ScrollView) findViewById(R.id.nested_scroll_view);
        headerImage = (ImageView) findViewById(R.id.sync_header_image);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_frame);
        dashboardList = (ListView) findViewById(R.id.dashboard_list);
        batteryProgress = (ProgressBar) findViewById(R.id.progress_battery);
        findViewById(R.id.dashboard_button_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle. A popup that is showing is dismissed and released; otherwise
                // a new one is built and the tap is logged.
                if (optionsPopup != null && optionsPopup.isShowing()) {
                    optionsPopup.dismiss();
                    optionsPopup = null;
                } else {
                    showOptionsDialog();
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.user_home_dashboard.toString())
                            .setUiElementName(ButtonName.options_button.toString())
                            .setDescription(UiAction.open_options_dialog.toString()));

                }
            }
        });

        // Subscribes to the device list so the watch image follows the first stored device.
        // setDeviceImage chooses the drawable.
        observeWatches();
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        nameText = (TextView) findViewById(R.id.user_name);
        subtitleText = (TextView) findViewById(R.id.user_subtitle);
        avatarImage = (ImageView) findViewById(R.id.profile_image);

        // The menu arrays must be loaded before the adapter is built, because the adapter is
        // constructed from the two arrays.
        loadMenuItems();
        menuAdapter = new MenuListAdapter(this, menuTitles, menuSubtitles);
        dashboardList.setAdapter(menuAdapter);
        // Removes the row dividers and lets the list take part in nested scrolling inside the
        // outer ScrollView.
        dashboardList.setDivider(null);
        dashboardList.setNestedScrollingEnabled(true);


        // userName stays null when no user data is stored, and setText with null shows empty text.
        if (Prefs.getUserData(this) != null) {
            userName = Prefs.getUserData(this).getName();
        }
        nameText.setText(userName);

        syncProgress = (ProgressBar) findViewById(R.id.progress_sync);
        statusText = (TextView) findViewById(R.id.watch_status);

        profileImage = (ImageView) findViewById(R.id.header_bb2_image);
        watchImage = (ImageView) findViewById(R.id.watch_image);
        // Sets a first image from the stored color and the model. setDeviceImage may replace it
        // when the device list observer fires.
        setWatchImage();

        batteryIcon = (ImageView) findViewById(R.id.icon_battery);
        secondaryIcon = (ImageView) findViewById(R.id.secondary_icon);

        headerTitle = (TextView) findViewById(R.id.layout_header_title);
        summaryText = (TextView) findViewById(R.id.header_summary_text);
        bestDateText = (TextView) findViewById(R.id.header_steps_date);
        bestValueText = (TextView) findViewById(R.id.header_steps_count);

        // Registering a listener makes the header clickable, so taps on it are consumed there and
        // do nothing.
        findViewById(R.id.layout_header_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Both images route to onClick, which acts only on the header_bb2_image id.
        profileImage.setOnClickListener(this);
        avatarImage.setOnClickListener(this);


        // The stored address replaces the layout's subtitle only when it is non-empty.
        String subtitle = Prefs.getAddress(this);
        if (!AppUtils.isEmptyString(subtitle)) {
            subtitleText.setText(subtitle);
        }

        // The avatar loads asynchronously and is cropped to a circle when the bitmap arrives. The
        // name is set again from the same stored user data.
        if (Prefs.getUserData(this) != null) {
            ImageLoader.loadBitmap(this, Prefs.getUserData(this).getDpUrl(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    avatarImage.setImageBitmap(AppUtils.cropToCircle(resource));
                }
            });
            nameText.setText(Prefs.getUserData(this).getName());
        }



        dashboardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from a menu action is swallowed. A branch that throws before the
                // final closeDrawer therefore leaves the drawer open and shows nothing.
                try {
                    onMenuItemSelected(position);
                } catch (Exception e) {
                }
            }
        });

        // The toggle ties the toolbar's navigation icon to the drawer. Closing calls syncState so
        // the icon matches the closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // The connection state is compared by name, case-insensitively. AUTHED is checked
                // first, then CONNECTED, then CONNECTING, and any other name counts as
                // disconnected.
                if (watchConnectionManager.getConnectStateName().equalsIgnoreCase(ConnectState.AUTHED.toString())) {
                    // Requests alarm info from the watch each time the drawer opens while the
                    // watch is authenticated.
                    CmdSenderProxy.getAlarmClockInfo();


                    // In this branch the level comes from MSettings rather than WatchManager, and
                    // only two icons are used: 0 selects the low icon, any other value the full
                    // one. The progress bar is hidden so the icon alone shows the level.
                    int battery = MSettings.getInstance().getWatchPower();
                    AppUtils.logEvent(LegacyEventType.kh_device_read.toString(),
                            EventBuilder.create()
                            .addParam(EventBuilder.ParamKey.kh_command_name.toString(), UiAction.battery_status.toString())
                            .addParam(EventBuilder.ParamKey.kh_command_status.toString(), UiAction.ok.toString())
                            .addParam(EventBuilder.ParamKey.kh_battery_charge_level.toString(), String.valueOf(battery)));

                    if (battery == 0) {
                        batteryIcon.setImageResource(R.drawable.ic_battery_low);
                        if (!watchSettings.isLowBatteryAlertShown() && ((promptCount == -1) || (promptCount >= 3))) {

                            watchSettings.setLowBatteryAlertShown(true);
                        }
                    } else {
                        batteryIcon.setImageResource(R.drawable.ic_battery_full);
                    }

                    batteryProgress.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.connected));
                    watchImage.setAlpha(1.0f);
                } else if (watchConnectionManager.getConnectStateName().equalsIgnoreCase(ConnectState.CONNECTED.toString())) {
                    // For the base model, the CONNECTED branch leaves the status text, image and
                    // battery display as they were.
                    if (!DialogUtils.getDeviceType(DashboardBaseActivity.this).equals(DeviceModel.MEIZU)) {

                        updateBattery();
                        statusText.setText(getString(R.string.connected));
                        watchImage.setAlpha(1.0f);
                        // Clears any DeviceNotFound tap handler set by an earlier disconnected
                        // refresh.
                        watchImage.setOnClickListener(null);
                    }


                } else if (watchConnectionManager.getConnectStateName().equalsIgnoreCase(ConnectState.CONNECTING.toString())) {
                    if (!DialogUtils.getDeviceType(DashboardBaseActivity.this).equals(DeviceModel.MEIZU)) {
                        updateBattery();
                    }
                    statusText.setText(getString(R.string.title_connecting));
                    watchImage.setAlpha(1.0f);
                } else {
                    if (!DialogUtils.getDeviceType(DashboardBaseActivity.this).equals(DeviceModel.MEIZU)) {
                        updateBattery();
                    }
                    statusText.setText(getString(R.string.not_connected));
                    // Half opacity marks the watch as disconnected. For MM01 and MM02, a tap on
                    // the image then posts DeviceNotFound on EventBus.
                    watchImage.setAlpha(0.5f);
                    if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM01 || DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM02) {
                        watchImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventBus.getDefault().post(new DeviceNotFound());
                            }
                        });
                    }
                }

                // Header refresh. The avatar is reloaded only when the stored name differs from
                // userName, which is updated first, so repeated opens with the same name skip the
                // image request. The name text is set either way.
                if ((Prefs.getUserData(DashboardBaseActivity.this)) != null) {
                    String name = Prefs.getUserData(DashboardBaseActivity.this).getName();
                    if (!name.equals(userName)) {
                        userName = name;
                        ImageLoader.loadBitmap(getApplicationContext(), Prefs.getUserData(getApplicationContext()).getDpUrl(), new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                avatarImage.setImageBitmap(AppUtils.cropToCircle(resource));
                            }
                        });
                    }
                    nameText.setText(Prefs.getUserData(thisActivity).getName());
                }
                String subtitle = Prefs.getAddress(DashboardBaseActivity.this);
                if (!AppUtils.isEmptyString(subtitle)) {
                    subtitleText.setText(subtitle);
                }
                // Redraws the menu rows and scrolls both views to the top, so each open starts at
                // the first item. super is called after all these refreshes.
                menuAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                syncState();
                dashboardList.smoothScrollToPosition(0);
                scrollView.smoothScrollTo(0, 0);
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }


    /**
     * Observes with this activity as lifecycle owner. Each change passes the whole list to
     * setDeviceImage, which looks only at the first entry.
     */
    public void observeWatches() {
        FitnessRepository.getAllSleepSessions(this).observe(this, new Observer<List<DeviceInfo>>() {
            @Override
            public void onChanged(List<DeviceInfo> sessions) {
                setDeviceImage(sessions, watchImage);
            }
        });
    }


    /**
     * Reads the level from WatchManager and maps it to an icon and a tint: 1 to 30 is red with the
     * low icon, 31 to 70 orange, 71 to 100 green. A level of 0, or one outside 0 to 100, only sets
     * the progress and keeps the previous icon and tint. SS01 and all other models use the same
     * thresholds.
     */
    protected void updateBattery() {
        int battery = watchConnectionManager.getBatteryLevel(thisActivity);

        if (DialogUtils.getDeviceType(thisActivity) != DeviceModel.SS01) {
            batteryProgress.setProgress(battery);
            if (battery > 0 && battery <= 30) {
                batteryIcon.setImageResource(R.drawable.ic_battery_low);
                batteryProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(net.veltalio.lib.R.color.red)));
                // The low-battery dialog fires only at exactly 25, and only while the stored flag
                // is unset. A level of 28 or 24 turns the bar red without a dialog. A level of 25
                // shows the dialog and sets the flag, so later calls stay silent.
                if (battery == 25 && !watchSettings.isLowBatteryAlertShown()) {
                    AppUtils.showAlertDialog(this, getString(R.string.message_low_battery),
                            getString(R.string.ok), "", null, false);
                    watchSettings.setLowBatteryAlertShown(true);
                }
            } else if (battery > 30 && battery <= 70) {
                batteryIcon.setImageResource(R.drawable.ic_battery);
                batteryProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.orange)));
            } else if (battery > 70 && battery <= 100) {
                batteryIcon.setImageResource(R.drawable.ic_battery_full);
                batteryProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            }
        } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.SS01) {
            batteryProgress.setProgress(battery);
            if (battery > 0 && battery <= 30) {
                batteryIcon.setImageResource(R.drawable.ic_battery_low);
                batteryProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(net.veltalio.lib.R.color.red)));
                if (battery == 25 && !watchSettings.isLowBatteryAlertShown()) {
                    AppUtils.showAlertDialog(this, getString(R.string.message_low_battery),
                            getString(R.string.ok), "", null, false);
                    watchSettings.setLowBatteryAlertShown(true);
                }
            } else if (battery > 30 && battery <= 70) {
                batteryIcon.setImageResource(R.drawable.ic_battery);
                batteryProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.orange)));
            } else if (battery > 70 && battery <= 100) {
                batteryIcon.setImageResource(R.drawable.ic_battery_full);
                batteryProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            }

        }
        // Whatever the branch, the icon chosen above is hidden and the progress bar shown, so
        // after this call the bar is the visible indicator. The secondary icon is shown for every
        // model except the base model.
        batteryIcon.setVisibility(View.GONE);
        if (DialogUtils.getDeviceType(thisActivity) != DeviceModel.MEIZU) {

            secondaryIcon.setVisibility(View.VISIBLE);
        }
        batteryProgress.setVisibility(View.VISIBLE);


    }

    /**
     * Picks the watch drawable from the stored color and the model. A color with no case for the
     * model leaves the image unchanged; MM01 with GOLD, for example, keeps the previous drawable.
     * The color must be non-null, since it is compared or switched on before any check.
     */
    private void setWatchImage() {

        WatchColor color = AppPreferences.getInstance(thisActivity).getWatchColor();
        if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MEIZU) {

            // For the base model only WHITE gets the light image; every other color gets the black
            // one.
            if (color.equals(WatchColor.WHITE)) {
                watchImage.setImageResource(R.drawable.clover);
            } else {
                watchImage.setImageResource(R.drawable.clover_black);
            }

        } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.SS01) {
            switch (color) {
                case WHITE:
                    // For SS01, WHITE maps to the black polo drawable; setDeviceImage uses the
                    // same mapping.
                    watchImage.setImageResource(R.drawable.polo_black_new);
                    break;
                case BLUE:
                    watchImage.setImageResource(R.drawable.polo_blue_new);
                    break;

                case ROSE_GOLD:
                    watchImage.setImageResource(R.drawable.polo_rose_new);
                    break;
            }
        } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM01) {
            switch (color) {
                case WHITE:
                    watchImage.setImageResource(R.drawable.mm01_white);
                    break;
                case RED_STRIP:
                    watchImage.setImageResource(R.drawable.mm01_red_strap);
                    break;
            }

        } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM02) {
            switch (color) {
                case GOLD:
                    watchImage.setImageResource(R.drawable.mm02_gold_strap_img);
                    break;

                case GREY:
                    watchImage.setImageResource(R.drawable.mm02_grey_strap_img);
                    break;

                case WHITE:
                    watchImage.setImageResource(R.drawable.mm02_white_strap_img);
                    break;

            }
        }

    }


    /**
     * Takes the model from the first list entry's device type string, compared case-insensitively
     * with the DeviceModel names, and falls back to DialogUtils.getDeviceType when the list is
     * empty. Unlike in setWatchImage, each switch has a default, so an unmatched color still gets
     * an image; SS01 with GOLD, for example, shows polo_black_new. A first entry whose type
     * matches no model leaves the image unchanged.
     */
    private void setDeviceImage(List<DeviceInfo> sessions, ImageView imageView) {
        WatchColor color = AppPreferences.getInstance(thisActivity).getWatchColor();

        // Only index 0 is read; later entries have no effect.
        if (!sessions.isEmpty()) {

            DeviceInfo session = sessions.get(0);
            if (session.getDeviceType().equalsIgnoreCase(DeviceModel.MEIZU.toString())) {

                switch (color) {
                    case WHITE:
                        imageView.setImageResource(R.drawable.clover);
                        break;
                    case BLUE:
                        // Here BLUE selects the black image, in line with setWatchImage, where
                        // every non-WHITE color does.
                        imageView.setImageResource(R.drawable.clover_black);
                        break;
                    default:
                        imageView.setImageResource(R.drawable.clover);
                        break;

                }


            } else if (session.getDeviceType().equalsIgnoreCase(DeviceModel.SS01.toString())) {

                switch (color) {
                    case WHITE:
                        imageView.setImageResource(R.drawable.polo_black_new);
                        break;
                    case BLUE:
                        imageView.setImageResource(R.drawable.polo_blue_new);
                        break;

                    case ROSE_GOLD:
                        imageView.setImageResource(R.drawable.polo_rose_new);
                        break;

                    default:
                        imageView.setImageResource(R.drawable.polo_black_new);
                        break;

                }


            } else if (session.getDeviceType().equalsIgnoreCase(DeviceModel.MM01.toString())) {

                switch (color) {
                    case WHITE:
                        imageView.setImageResource(R.drawable.mm01_white);
                        break;
                    case RED_STRIP:
                        imageView.setImageResource(R.drawable.mm01_red_strap);
                        break;

                    default:
                        // MM01 falls back to the red strap image, while MM02 below falls back to
                        // grey.
                        imageView.setImageResource(R.drawable.mm01_red_strap);
                        break;
                }


            } else if (session.getDeviceType().equalsIgnoreCase(DeviceModel.MM02.toString())) {


                switch (color) {

                    case GOLD:
                        imageView.setImageResource(R.drawable.mm02_gold_strap_img);
                        break;

                    case GREY:
                        imageView.setImageResource(R.drawable.mm02_grey_strap_img);
                        break;

                    case WHITE:
                        imageView.setImageResource(R.drawable.mm02_white_strap_img);
                        break;


                    default:
                        imageView.setImageResource(R.drawable.mm02_grey_strap_img);
                        break;


                }
            }


        } else {

            // With no stored device, the model from DialogUtils decides, using the same color
            // tables as the branch above.
            if (DialogUtils.getDeviceType(this) == DeviceModel.MEIZU) {

                switch (color) {
                    case WHITE:
                        imageView.setImageResource(R.drawable.clover);
                        break;
                    case BLUE:
                        imageView.setImageResource(R.drawable.clover_black);
                        break;
                    default:
                        imageView.setImageResource(R.drawable.clover);
                        break;

                }

            } else if (DialogUtils.getDeviceType(this) == DeviceModel.SS01) {
                switch (color) {

                    case WHITE:
                        imageView.setImageResource(R.drawable.polo_black_new);
                        break;
                    case BLUE:
                        imageView.setImageResource(R.drawable.polo_blue_new);
                        break;

                    case ROSE_GOLD:
                        imageView.setImageResource(R.drawable.polo_rose_new);
                        break;

                    default:
                        imageView.setImageResource(R.drawable.polo_black_new);
                        break;


                }

            } else if (DialogUtils.getDeviceType(this) == DeviceModel.MM01) {
                switch (color) {
                    case WHITE:
                        imageView.setImageResource(R.drawable.mm01_white);
                        break;
                    case RED_STRIP:
                        imageView.setImageResource(R.drawable.mm01_red_strap);
                        break;

                    default:
                        imageView.setImageResource(R.drawable.mm01_red_strap);
                        break;


                }

            } else if (DialogUtils.getDeviceType(this) == DeviceModel.MM02) {


                switch (color) {

                    case GOLD:
                        imageView.setImageResource(R.drawable.mm02_gold_strap_img);
                        break;

                    case GREY:
                        imageView.setImageResource(R.drawable.mm02_grey_strap_img);
                        break;

                    case WHITE:
                        imageView.setImageResource(R.drawable.mm02_white_strap_img);
                        break;


                    default:
                        imageView.setImageResource(R.drawable.mm02_grey_strap_img);
                        break;


                }
            }
        }
    }

    /**
     * Loads the titles and subtitles from resources: first the default arrays, then the arrays for
     * the detected model. MM02 reuses the MM01 arrays. The order of the entries is the position
     * scheme that onMenuItemSelected switches on.
     */
    protected void loadMenuItems() {
        menuTitles = getResources().getStringArray(R.array.dashboard_menu);
        // These defaults stay in place for any model not matched below.
        menuSubtitles = getResources().getStringArray(R.array.dashboard_menu_subtitle);

        if (DialogUtils.getDeviceType(this) == DeviceModel.MEIZU) {

            menuTitles = getResources().getStringArray(R.array.dashboard_menu);
            menuSubtitles = getResources().getStringArray(R.array.dashboard_menu_subtitle);
        } else if (DialogUtils.getDeviceType(this) == DeviceModel.SS01) {

            menuTitles = getResources().getStringArray(R.array.ss01_dashboard_menu);
            menuSubtitles = getResources().getStringArray(R.array.ss01_dashboard_menu_subtitle);

        } else if (DialogUtils.getDeviceType(this) == DeviceModel.MM01) {

            menuTitles = getResources().getStringArray(R.array.mm01_dashboard_menu);
            menuSubtitles = getResources().getStringArray(R.array.mm01_dashboard_menu_subtitle);

        } else if (DialogUtils.getDeviceType(this) == DeviceModel.MM02) {

            menuTitles = getResources().getStringArray(R.array.mm01_dashboard_menu);
            menuSubtitles = getResources().getStringArray(R.array.mm01_dashboard_menu_subtitle);

        }

        if (menuTitles == null) {
            if (DialogUtils.getDeviceType(this) == DeviceModel.MEIZU) {
                // For the base model, position 1 is alarms, 2 notifications, 3 calibrate, 4
                // unpair, 5 about and 6 help, matching the cases in onMenuItemSelected.
                menuTitles = new String[]{
                        "Phone Finder",
                        "Alarms",
                        "Notifications",
                        "Calibrate",
                        "Unpair",
                        "About your watch",
                        "Help & Feedback",
                        "Powered By Acme"
                };
                menuSubtitles = new String[]{
                        "ON",
                        "No alarms set",
                        "ON",
                        "Set watch time",
                        "Remove device from phone",
                        "",
                        "",
                        ""
                };
            } else if (DialogUtils.getDeviceType(this) == DeviceModel.SS01) {
                // SS01 has nine entries. Position 1 is the secondary time zone, and position 7,
                // activity tracking accuracy, is the only position-7 action in onMenuItemSelected.
                menuTitles = new String[]{
                        "Phone Finder",
                        "Secondary Time Zone",
                        "Notifications",
                        "Calibrate",
                        "Unpair",
                        "About your watch",
                        "Help & Feedback",
                        "Activity Tracking Accuracy",
                        "Powered By Acme"
                };
                menuSubtitles = new String[]{
                        "ON",
                        "Not yet set",
                        "ON",
                        "Set watch time",
                        "Remove device from phone",
                        "",
                        "",
                        "",
                        ""
                };
            } else if (DialogUtils.getDeviceType(this) == DeviceModel.MM01) {
                // For MM01 and MM02, position 0 is the secondary time zone, 1 the chronograph
                // tutorial, 2 calibrate, 3 unpair, 4 about and 5 help; everything is one place
                // earlier than for the other models.
                menuTitles = new String[]{
                        "Secondary Time Zone",
                        "Chronograph",
                        "Calibrate",
                        "Unpair",
                        "About your watch",
                        "Help & Feedback",
                        "Powered By Acme"
                };
                menuSubtitles = new String[]{
                        "Not yet set",
                        "Tutorial",
                        "Set watch time",
                        "Remove device from phone",
                        "",
                        "",
                        ""
                };
            } else if (DialogUtils.getDeviceType(this) == DeviceModel.MM02) {
                menuTitles = new String[]{
                        "Secondary Time Zone",
                        "Chronograph",
                        "Calibrate",
                        "Unpair",
                        "About your watch",
                        "Help & Feedback",
                        "Powered By Acme"
                };
                menuSubtitles = new String[]{
                        "Not yet set",
                        "Tutorial",
                        "Set watch time",
                        "Remove device from phone",
                        "",
                        "",
                        ""
                };
            }
        }
    }

    /**
     * On API 23 and above, returns whether the app holds notification policy access. Older
     * releases have no such call, so it returns true.
     */
    public boolean isDndAccessGranted() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1021 is the request code showDndDialog uses when it opens the notification policy
        // settings.
        if (requestCode == 1021) {
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isAccessGranted;
            isAccessGranted = notificationManager.isNotificationPolicyAccessGranted();
            if (!isAccessGranted) {
                // The phone locator feature is stored as on exactly when access was granted on
                // return from settings.
                PreferenceUtils.saveValue(getBaseContext(), CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, false);

            } else {
                PreferenceUtils.saveValue(getBaseContext(), CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, true);
            }


            // If showDndDialog found no settings screen, it set this flag, and the feature is then
            // forced on whatever the access check returned.
            if ((boolean) PreferenceUtils.getValue(thisActivity, CloveCommonPreferenceKey.DND_SETTINGS_ACTIVITY_NOT_FOUND, false)) {
                PreferenceUtils.saveValue(getBaseContext(), CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, true);
            }
            // Redraws the menu rows so they bind again after the locator preference changes.
            menuAdapter.notifyDataSetChanged();

        } else if (requestCode == 2314) {
            // Codes 2314 and 4123 take the same path: the DashboardActivity instance drops its
            // fragment reference and refetches the fitness summary. 4123 is the code used to
            // launch WatchFilterActivity from the options popup.
            DashboardActivity.getInstance().dashboardView = null;
            DashboardActivity.getInstance().fetchFitnessSummary();

        }else if (requestCode == 4123) {
            DashboardActivity.getInstance().dashboardView = null;
            DashboardActivity.getInstance().fetchFitnessSummary();

        }
    }


    /**
     * Shows a full-screen explanation dialog whose button opens the notification policy settings
     * with request code 1021. Touches outside the dialog do not close it.
     */
    public void showDndDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        dialog.setContentView(R.layout.dialog_dnd_settings);
        Button button = dialog.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismissal is skipped when the activity is already finishing.
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }

                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivityForResult(intent, 1021);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When no activity handles the settings intent, both flags are stored as true.
                    // The feature then counts as enabled, and onActivityResult keeps it on later.
                    if (e instanceof ActivityNotFoundException) {

                        PreferenceUtils.saveValue(thisActivity, CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, true);
                        PreferenceUtils.saveValue(thisActivity, CloveCommonPreferenceKey.DND_SETTINGS_ACTIVITY_NOT_FOUND, true);
                    }
                }
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Builds a tooltip anchored below the options button from the inflated options layout and
     * wires its rows: device selection, feedback, jump to today and step goal. Each call creates a
     * new popup and stores it in optionsPopup.
     */
    private void showOptionsDialog() {

        ImageView options = (ImageView) findViewById(R.id.dashboard_button_options);

        View contentView = View.inflate(thisActivity, R.layout.dashboard_options_dialog, null);
        CardView cardView = (CardView) contentView.findViewById(R.id.cardview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Width is capped at 70 percent of the screen, for example 756 px on a display 1080 px
        // wide. Taps inside dismiss the popup; taps outside do not.
        optionsPopup = new SimpleTooltip.Builder(this)
                .anchorView(options)
                .contentView(contentView, R.id.text_options)
                .backgroundColor(ContextCompat.getColor(thisActivity, android.R.color.white))
                .maxWidth(width * 0.7f)
                .gravity(Gravity.BOTTOM)
                .dismissOnOutsideTouch(false)
                .dismissOnInsideTouch(true)
                .animated(false)
                .build();
        optionsPopup.show();
        final TextView jumpToTodayLabel = (TextView) contentView.findViewById(R.id.label_today);
        final LinearLayout watchSelectionLayout = (LinearLayout) contentView.findViewById(R.id.layout_device_selection);
        final ImageView jumpToTodayIcon = (ImageView) contentView.findViewById(R.id.icon_current_day);

        watchSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(thisActivity, WatchFilterActivity.class);
                // 4123 brings the result back to onActivityResult, which refetches the fitness
                // summary.
                startActivityForResult(intent,4123);
            }
        });
        final LinearLayout jumpToTodayLayout = (LinearLayout) contentView.findViewById(R.id.btn_jump_today);


        LinearLayout sendFeedbackLayout = (LinearLayout) contentView.findViewById(R.id.btn_send_feedback);
        sendFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardBaseActivity.this, LeaveFeedbackActivity.class);
                startActivity(intent);
                optionsPopup.dismiss();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.options_dialog.toString())
                        .setUiElementName(ButtonName.leave_feedback_button.toString())
                        .setDescription(UiAction.open_feedback_screen.toString()));

            }
        });


        // When the fragment is already on its last page, the item is greyed and made unclickable;
        // otherwise it is black and clickable. With no fragment, the layout defaults are kept.
        if (dashboardView != null) {
            if (dashboardView.isOnLastPage()) {
                jumpToTodayLabel.setTextColor(ContextCompat.getColor(this, R.color.tablayout_tab_color));
                jumpToTodayLayout.setClickable(false);
                jumpToTodayIcon.setColorFilter(ContextCompat.getColor(this, R.color.tablayout_tab_color));
            } else {
                jumpToTodayLabel.setTextColor(ContextCompat.getColor(this, net.veltalio.lib.R.color.black));
                jumpToTodayIcon.setColorFilter(ContextCompat.getColor(this, net.veltalio.lib.R.color.black));
                jumpToTodayLayout.setClickable(true);
            }
        }

        jumpToTodayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dashboardView != null) {
                    dashboardView.goToLastPage();
                }
                optionsPopup.dismiss();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                        EventBuilder.create()
                        .setScreenName(ScreenName.options_dialog.toString())
                        .setUiElementName(ButtonName.jump_to_today_button.toString())
                        .setDescription(UiAction.show_today_data.toString()));

            }
        });
        // Applied again after setOnClickListener, because that call makes a view clickable and
        // would undo the disabled state set above.
        jumpToTodayLayout.setClickable(!(dashboardView != null && dashboardView.isOnLastPage()));


        LinearLayout changeStepGoalLayout = (LinearLayout) contentView.findViewById(R.id.btn_change_step_goal);
        changeStepGoalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing the step goal needs the watch to be AUTHED or CONNECTED by name; a null
                // or any other state shows the not-connected toast. In every case the popup closes
                // and the tap is logged.
                String connectionState = watchConnectionManager.getConnectStateName();
                if (connectionState != null) {
                    if (connectionState.equalsIgnoreCase(ConnectionState.AUTHED.toString()) || connectionState.equalsIgnoreCase(ConnectionState.CONNECTED.toString())) {
                        Intent intent = new Intent(DashboardBaseActivity.this, FitnessGoalEditActivity.class);
                        DashboardBaseActivity.this.startActivity(intent);
                    } else {
                        makeCloveToast(DashboardBaseActivity.this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    makeCloveToast(DashboardBaseActivity.this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                }
                optionsPopup.dismiss();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.options_dialog.toString())
                        .setUiElementName(ButtonName.change_step_goal_button.toString())
                        .setDescription(UiAction.open_edit_step_goal_screen.toString()));

            }
        });

    }

    /**
     * Handles a drawer row by its position, and what each position means depends on the model.
     * Most actions check the connection state and the idle and ready flags first. Branches that
     * return early leave the drawer open; all others, including positions with no action for the
     * model, go on to close it.
     */
    private void onMenuItemSelected(int position) {
        // Read once at entry. Cases 2 and 3 use this value, while cases 0 and 1 query the manager
        // again.
        String connectionState = watchConnectionManager.getConnectStateName();


        switch (position) {
            // Position 0 acts only for MM01 and MM02, opening the secondary time zone when
            // connected. For other models it just closes the drawer.
            case 0:
                if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM01) {


                    if (watchConnectionManager.getConnectStateName().equalsIgnoreCase(BleState.CONNECTED.toString())) {

                        IntentNavigator.openMm01TimeZone(this);
                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();

                    }
                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM02) {
                    if (watchConnectionManager.getConnectStateName().equalsIgnoreCase(BleState.CONNECTED.toString())) {

                        IntentNavigator.openMm02TimeZone(this);
                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();

                    }
                }


                break;
            case 1:
                // For the base model, alarms need an AUTHED state from WatchManagerProxy. SS01
                // opens its time zone screen when connected. MM01 and MM02 open their chronograph
                // tutorial without any connection check.
                if (DialogUtils.getDeviceType(this) == DeviceModel.MEIZU) {


                    if (WatchManagerProxy.getConnectState() == ConnectState.AUTHED) {
                        Context context = this;
                        IntentNavigator.openAlarmMicro(context);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.main_home_nav.toString())
                                .setUiElementName(ButtonName.alarm_button.toString())
                                .setDescription(UiAction.open_alarm_screen.toString()));


                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                    }
                } else if (DialogUtils.getDeviceType(this) == DeviceModel.SS01) {
                    if (watchConnectionManager.getConnectStateName().equalsIgnoreCase(BleState.CONNECTED.toString())) {

                        IntentNavigator.openSs01TimeZone(this);
                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();

                    }
                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM01) {

                    startActivity(new Intent(thisActivity, ActivityChronographTutorial.class));
                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM02) {
                    startActivity(new Intent(thisActivity, com.renvaria.mm02.ui.activities.ActivityChronographTutorial.class));
                }

                break;
            case 2:
                // Notifications for the base model need AUTHED. For SS01 they need CONNECTED plus
                // an idle and ready watch; otherwise a matching toast is shown and the method
                // returns early. For MM01 and MM02, this position opens calibration under the same
                // three conditions.
                Intent intent = null;
                if (DialogUtils.getDeviceType(this) == DeviceModel.MEIZU) {

                    if (connectionState.equalsIgnoreCase(ConnectionState.AUTHED.toString())) {
                        intent = new Intent(this, NotificationsActivity.class);
                    }

                    if (intent != null) {
                        startActivity(intent);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.main_home_nav.toString())
                                .setUiElementName(ButtonName.notification_button.toString())
                                .setDescription(UiAction.open_notification_screen.toString()));


                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                    }

                } else if (DialogUtils.getDeviceType(this) == DeviceModel.SS01) {
                    if (connectionState.equalsIgnoreCase(BleState.CONNECTED.toString())) {

                        // Idle is checked before ready, so a watch that is both busy and not ready
                        // shows the reset message.
                        if (!isWatchIdle) {
                            makeCloveToast(this, getResources().getString(R.string.reset_watch_message), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!isWatchReady) {
                            makeCloveToast(this, getResources().getString(R.string.watch_not_ready), Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent = new Intent(this, SS01NotificationsActivity.class);

                    }
                    if (intent != null) {
                        startActivity(intent);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.main_home_nav.toString())
                                .setUiElementName(ButtonName.notification_button.toString())
                                .setDescription(UiAction.open_notification_screen.toString()));

                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                    }
                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM01) {

                    if (connectionState.equalsIgnoreCase(ConnectionState.CONNECTED.toString())) {
                        if (isWatchIdle) {
                            if (isWatchReady) {
                                startActivity(new Intent(this, MM01CalibrationActivity.class));

                            } else {
                                makeCloveToast(this, getResources().getString(R.string.watch_not_ready), Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else {
                            makeCloveToast(this, getResources().getString(R.string.reset_watch_message), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                    }

                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM02) {

                    if (connectionState.equalsIgnoreCase(ConnectionState.CONNECTED.toString())) {
                        if (isWatchIdle) {
                            if (isWatchReady) {
                                startActivity(new Intent(this, MM02CalibrationActivity.class));

                            } else {
                                makeCloveToast(this, getResources().getString(R.string.watch_not_ready), Toast.LENGTH_LONG).show();
                                return;
                            }

                        } else {
                            makeCloveToast(this, getResources().getString(R.string.reset_watch_message), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                    }


                }

                break;
            case 3:
                // Calibration for the base model accepts either CONNECTED or AUTHED. SS01 needs
                // CONNECTED, idle and ready. For MM01 and MM02, this position unpairs through
                // disconnectWatch.
                if (DialogUtils.getDeviceType(this) == DeviceModel.MEIZU) {

                    if ((connectionState.equalsIgnoreCase(BleState.CONNECTED.toString()))
                            || (connectionState.equalsIgnoreCase(ConnectState.AUTHED.toString()))) {


                        intent = new Intent(this, CalibrationActivity.class);
                        startActivity(intent);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.main_home_nav.toString())
                                .setUiElementName(ButtonName.calibrate_button.toString())
                                .setDescription(UiAction.open_calibrate_screen.toString()));

                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                    }
                } else if (DialogUtils.getDeviceType(this) == DeviceModel.SS01) {
                    if (connectionState.equalsIgnoreCase(BleState.CONNECTED.toString())) {
                        if (isWatchIdle) {
                            if (isWatchReady) {

                                intent = new Intent(this, SS01CalibrationActivity.class);
                                startActivity(intent);
                                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                        .setScreenName(ScreenName.main_home_nav.toString())
                                        .setUiElementName(ButtonName.calibrate_button.toString())
                                        .setDescription(UiAction.open_calibrate_screen.toString()));


                            } else {
                                makeCloveToast(this, getResources().getString(R.string.watch_not_ready), Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else {
                            makeCloveToast(this, getResources().getString(R.string.reset_watch_message), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        makeCloveToast(this, getResources().getString(R.string.message_watch_not_connected), Toast.LENGTH_SHORT).show();
                    }

                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM01) {
                    disconnectWatch();
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.main_home_nav.toString())
                            .setUiElementName(ButtonName.unpair_button.toString())
                            .setDescription(UiAction.open_unpair_screen.toString()));
                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM02) {
                    disconnectWatch();
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.main_home_nav.toString())
                            .setUiElementName(ButtonName.unpair_button.toString())
                            .setDescription(UiAction.open_unpair_screen.toString()));
                }
                break;
            case 4:

                // Unpairs for the base model and SS01. MM01 and MM02 open the about screen here,
                // gated only on idle and ready, with no connection check.
                if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MEIZU || DialogUtils.getDeviceType(thisActivity) == DeviceModel.SS01) {

                    disconnectWatch();
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.main_home_nav.toString())
                            .setUiElementName(ButtonName.unpair_button.toString())
                            .setDescription(UiAction.open_unpair_screen.toString()));
                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM01 || DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM02) {
                    if (isWatchIdle) {
                        if (isWatchReady) {

                            intent = new Intent(this, AboutYourWatchActivity.class);
                            startActivity(intent);
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                    .setScreenName(ScreenName.main_home_nav.toString())
                                    .setUiElementName(ButtonName.about_watch_button.toString())
                                    .setDescription(UiAction.open_about_screen.toString()));


                        } else {
                            makeCloveToast(this, getResources().getString(R.string.watch_not_ready), Toast.LENGTH_LONG).show();
                            return;
                        }

                    } else {
                        makeCloveToast(this, getResources().getString(R.string.reset_watch_message), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                break;
            case 5:
                // The about screen opens with no checks for the base model, and SS01 gates it on
                // idle and ready. MM01 and MM02 use this position for help and feedback.
                if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MEIZU) {

                    intent = new Intent(this, AboutYourWatchActivity.class);
                    startActivity(intent);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.main_home_nav.toString())
                            .setUiElementName(ButtonName.about_watch_button.toString())
                            .setDescription(UiAction.open_about_screen.toString()));
                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.SS01) {
                    if (isWatchIdle) {
                        if (isWatchReady) {

                            intent = new Intent(this, AboutYourWatchActivity.class);
                            startActivity(intent);
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                    .setScreenName(ScreenName.main_home_nav.toString())
                                    .setUiElementName(ButtonName.about_watch_button.toString())
                                    .setDescription(UiAction.open_about_screen.toString()));


                        } else {
                            makeCloveToast(this, getResources().getString(R.string.watch_not_ready), Toast.LENGTH_LONG).show();
                            return;
                        }

                    } else {
                        makeCloveToast(this, getResources().getString(R.string.reset_watch_message), Toast.LENGTH_LONG).show();
                        return;
                    }

                } else if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM01 || DialogUtils.getDeviceType(thisActivity) == DeviceModel.MM02) {
                    IntentNavigator.openHelpFeedback(this);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.main_home_nav.toString())
                            .setUiElementName(ButtonName.help_feedback_button.toString())
                            .setDescription(UiAction.open_help_feedback_screen.toString()));
                }

                break;

            case 6:

                // Help and feedback for the base model and SS01. For MM01 and MM02 a tap here only
                // closes the drawer.
                if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.MEIZU || DialogUtils.getDeviceType(thisActivity) == DeviceModel.SS01) {
                    IntentNavigator.openHelpFeedback(this);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.main_home_nav.toString())
                            .setUiElementName(ButtonName.help_feedback_button.toString())
                            .setDescription(UiAction.open_help_feedback_screen.toString()));
                }
                break;

            case 7: {
                // Only SS01 acts on position 7, opening the tracking accuracy screen when a
                // network is available. For other models the tap only closes the drawer.
                if (DialogUtils.getDeviceType(thisActivity) == DeviceModel.SS01) {
                    if (AppUtils.isNetworkAvailable(this)) {
                        intent = new Intent(this, ActivityTrackingAccuracy.class);
                        startActivity(intent);
                    } else {
                        makeCloveToastFromResource(this, R.string.msg_no_internet_available, Toast.LENGTH_LONG).show();
                    }


                }


                break;
            }
        }

        // Reached by every branch that did not return early, including positions with no action
        // for the model.
        drawerLayout.closeDrawer(Gravity.START);


    }


    @Override
    public void onClick(View v) {
        // Only the header_bb2_image id is handled: it opens profile editing, closes the drawer and
        // logs the tap. Other registered views fall through with no effect.
        switch (v.getId()) {
            case R.id.header_bb2_image:
                IntentNavigator.openUpdateProfile(this);
                drawerLayout.closeDrawer(Gravity.START);
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.main_home_nav.toString())
                        .setUiElementName(ButtonName.edit_profile_button.toString())
                        .setDescription(UiAction.open_user_profile_screen.toString()));
                break;


        }
    }


    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Requests the maximum-distance-by-day stat and keeps the highest value seen as the personal
     * best. With 8000 stored, 9500 replaces it and 7000 keeps 8000; with nothing stored, the
     * received entry is saved. An OK status refreshes the header even when the stats list is
     * empty; errors and thrown exceptions leave the header unchanged.
     */
    void fetchFitnessSummary() {
        try {
            String url = ApiClient.getInstance().buildUrl("fitness/summary?fitnessStats=MAX_DISTANCE_BY_DAY");
            // 0 is the GET request method
            ApiRequest request = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                    ApiResponse<FitnessDataModel> result = gson.fromJson(response.toString(), new TypeToken<ApiResponse<FitnessDataModel>>() {
                    }.getType());
                    // contentEquals requires the status to be exactly OK, case-sensitive. Only the
                    // first stats entry is compared and saved.
                    if (result.getStatus().contentEquals("OK")) {
                        if (result.getData().getFitnessStats() != null && result.getData().getFitnessStats().size() > 0) {

                            PersonalBest personalBest = Prefs.getPersonalBest(DashboardBaseActivity.this);
                            if (personalBest != null) {
                                if (result.getData().getFitnessStats().get(0).getValue() > personalBest.getValue()) {
                                    Prefs.savePersonalBest(getApplicationContext(), result.getData().getFitnessStats().get(0));

                                }
                            } else {
                                Prefs.savePersonalBest(getApplicationContext(), result.getData().getFitnessStats().get(0));

                            }
                        }
                        updatePersonalBest();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            request.setTag(TAG);
            // Uses the client's short retry policy, while the referral request keeps the request's
            // default.
            request.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(request);
        } catch (Exception e) {

        }
    }


    /**
     * With no stored best, shows today's date as a two-digit day, full month name and four-digit
     * year in the device's default locale, with a value of 0.
     */
    private void updatePersonalBest() {
        PersonalBest best = Prefs.getPersonalBest(this);
        if (best != null) {
            bestDateText.setText(best.getDate());
            bestValueText.setText(best.getValue() + "");
        } else {
            String date = new SimpleDateFormat("dd MMMM yyyy").format(System.currentTimeMillis());
            bestDateText.setText(date);
            bestValueText.setText("0");
        }
    }

    /**
     * Passes the call to the DashboardActivity instance, and does nothing when that instance is
     * null.
     */
    private void disconnectWatch() {
        if (DashboardActivity.getInstance() != null) {
            DashboardActivity.getInstance().disconnectWatch();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the normal back handling runs only when the drawer is
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the raw referral response JSON in Prefs. Failures are ignored and nothing is stored.
     */
    public void fetchReferral() {
        String url = ApiClient.getInstance().buildUrl("app/referral");
        // 0 is the GET request method
        ApiRequest request = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Prefs.saveAppReferralResponse(DashboardBaseActivity.this, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setTag(TAG);
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * Uploads the push token unless the stored id is non-empty, equals the current token and the
     * server-upload flag is set. For example, a stored id equal to the current token still uploads
     * when the flag is false, and a changed token uploads even when the flag is true.
     */
    private void registerFcmToken() {
        String registrationId = "";
        try {
            // If fetching the token throws, registrationId keeps its empty default. A null or
            // empty token cannot equal a non-empty stored id, so the check below then uploads.
            registrationId = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
        }
        String value = PreferenceUtils.getValue(getApplicationContext(), CloveCommonPreferenceKey.FCM_REGISTRATION_ID, "");
        boolean sentToServer = !AppUtils.isEmptyString(value) && value.equals(registrationId)
                && PreferenceUtils.getValue(getApplicationContext(), CloveCommonPreferenceKey.FCM_REGISTRATION_TO_SERVER_OK, false);
        if (!sentToServer) {
            FcmTokenUploader.getInstance(this).uploadTokenToServer();
        }
    }


    @Subscribe
    public void OnBatteryLevelChanged(BatteryLevel event) {
        updateBattery();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so battery events stop reaching this instance.
        EventBus.getDefault().unregister(this);
    }




}
