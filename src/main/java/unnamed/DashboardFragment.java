/*
 * Shows one pager page of dashboard tiles (steps, distance, calories, pace, optional sleep,
 * buddies) built from data in the activity-scoped DashboardViewModel. onCreate builds the default
 * tile list. initViews then creates the adapter and calls refreshData, which overwrites tiles at
 * the indexes AppPreferences gives for each FitnessType and hands the list to the adapter.
 * EventBus registration, held from onStart to onStop, lets cheer and clover events redraw the list
 * and lets a finished sync stop the pull-to-refresh spinner. Pulling to refresh posts a manual
 * sync request only when the connection manager reports the state the selected device model needs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import lanvivel.commons.model.fitness.FitnessDataModel;
import lanvivel.commons.model.server.fitnessmodel.FitnessAcceptedCloversGoalData;
import lanvivel.commons.model.server.fitnessmodel.FitnessCheerEvent;

import com.renvaria.android.titanconnected.model.DashboardUserActivityModel;
import com.renvaria.android.titanconnected.model.ItemMoved;
import com.renvaria.android.titanconnected.model.SyncComplete;
import com.renvaria.android.titanconnected.model.SyncDataManualy;
import com.renvaria.android.titanconnected.ui.activities.DashboardActivity;
import com.renvaria.android.titanconnected.ui.dashboard.viewmodel.DashboardViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DashboardFragment extends CloveBaseFragment {
    private static final String LOG_TAG = "ajh";
    private DashboardActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private WatchManager connectionManager;
    private Handler handler;
    private DashboardUserActivityModel buddiesModel;
    private DashboardActivityAdapter adapter;
    private float weight;
    private float height;
    public RecyclerView recyclerView;
    /**
     * Index into the sorted fitness data lists; it stays -1 unless the "fragment_position"
     * argument is supplied, and get(-1) then throws inside the populate methods' try blocks,
     * leaving the tiles unchanged.
     */
    private int fragmentPosition = -1;
    DashboardCallback listener;
    /**
     * Maps each FitnessType to its slot in dashboardModels, so tile order comes from preferences
     * rather than from the order the defaults were added.
     */
    AppPreferences activityIndex;
    /**
     * Tile list shared by every populate method and passed to the adapter; it is only updated with
     * set(), so each index AppPreferences returns must already exist from onCreate.
     */
    ArrayList<DashboardUserActivityModel> dashboardModels = new
            ArrayList<DashboardUserActivityModel>();

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * When the system recreates a fragment it uses the no-argument constructor, so listener is
     * null in a recreated instance.
     */
    @SuppressLint("ValidFragment")
    public DashboardFragment(DashboardCallback listener) {
        this.listener = listener;
    }

    /* Creates a fragment instance
     * @param listener Callback bound to the fragment
     * */
    public static DashboardFragment newInstance(DashboardCallback listener) {
        DashboardFragment fragment = new DashboardFragment(listener);
        return fragment;
    }

    @Override
    public void onStart() {
        // EventBus.register throws if this instance is already registered; the exception is
        // printed and startup continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();

    }

    @Override
    public void onStop() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();

    }

    /**
     * Subscriber methods use adapter without a null check, which relies on registration in onStart
     * coming after initViews has created it.
     */
    @Subscribe
    public void onCheerNotificationUpdated(FitnessCheerEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * The clover payload is not read; any such event only redraws the current tiles.
     */
    @Subscribe
    public void onFitnessCloversCountUpdated(FitnessAcceptedCloversGoalData mClover) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration is paired with onStart and onStop, so the fragment is no longer registered
        // once the view is gone.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the position keeps its -1 default.
            fragmentPosition = bundle.getInt("fragment_position");
        }
        activityIndex = AppPreferences.getInstance(getActivity());
        // activity was set in onAttach, which runs before onCreate, so the preference reads
        // already have a Context.
        String userHeight = Prefs.getUserHeight(activity);
        String userWeight = Prefs.getUserWeight(activity);
        buddiesModel = new DashboardUserActivityModel(FitnessType.FitnessBuddies.toString(), true);

        // The defaults are added only once, so a fragment whose view is recreated keeps its filled
        // list rather than gaining duplicate tiles.
        if (dashboardModels.isEmpty()) {
            dashboardModels.add(new DashboardUserActivityModel(FitnessType.Walk.toString(), false));
            dashboardModels.add(new DashboardUserActivityModel(FitnessType.Distance.toString(),
                    false));
            dashboardModels.add(new DashboardUserActivityModel(FitnessType.Calories.toString(),
                    false));
            dashboardModels.add(new DashboardUserActivityModel(FitnessType.Pace.toString(), false));
            // MM01 and MM02 get no Sleep tile, giving five entries instead of six; refreshData
            // skips the sleep update for the same models.
            if (DialogUtils.getDeviceType(activity) != DeviceModel.MM01 && DialogUtils.getDeviceType(activity) != DeviceModel.MM02) {
                dashboardModels.add(new DashboardUserActivityModel(FitnessType.Sleep.toString(), false));
            }
            dashboardModels.add(buddiesModel);
        }
        // Empty stored values fall back to 160 for height and 60 for weight. A non-numeric value
        // throws NumberFormatException here, which is not caught.
        height = Float.valueOf(userHeight.isEmpty() ? "160" : userHeight);
        weight = Float.valueOf(userWeight.isEmpty() ? "60" : userWeight);

        handler = new Handler();
        connectionManager = WatchManager.getInstance(activity);
    }


    /**
     * Order matters: both populate steps only edit dashboardModels, and pushToAdapter is the one
     * step that shows the result.
     */
    public void refreshData() {
        populateFromModels();
        if (DialogUtils.getDeviceType(activity) != DeviceModel.MM01 && DialogUtils.getDeviceType(activity) != DeviceModel.MM02) {
            updateSleepFromModels();
        }
        pushToAdapter();
    }

    /**
     * Fills the step, distance, calorie, pace and buddies tiles from the entry at fragmentPosition
     * after sorting with FitnessDateComparator. An empty list, or an entry whose value is null,
     * resets those tiles to placeholder models; the sleep tile is not touched here.
     */
    private void populateFromModels() {
        List<FitnessDataModel> types = ((List<FitnessDataModel>) ViewModelProviders.of
                (getActivity()).get(DashboardViewModel.class).getFitnessData());

        Collections.sort(types, new FitnessDateComparator());
        if (types.size() > 0) {
            try {
                // An out-of-range fragmentPosition throws IndexOutOfBoundsException, caught below,
                // so no tile changes for that refresh.
                if (types.get(fragmentPosition).getValue() != null) {
                    showDailyActivities(types.get(fragmentPosition));
                } else {
                    // Reuses the buddies tile from onCreate so the same object stays in the list
                    // across refreshes.
                    if (buddiesModel == null)
                        buddiesModel = new DashboardUserActivityModel(FitnessType
                                .FitnessBuddies.toString(), true);
                    dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Walk), new DashboardUserActivityModel(FitnessType.Walk.toString(), false));
                    dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Distance), new DashboardUserActivityModel(FitnessType.Distance.toString(),
                            false));
                    dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Calories), new DashboardUserActivityModel(FitnessType.Calories.toString(),
                            false));
                    dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Pace), new DashboardUserActivityModel(FitnessType.Pace.toString(), false));
                    dashboardModels.set(activityIndex.getFitnessValue(FitnessType.FitnessBuddies), buddiesModel);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Same placeholder reset as the null-value branch, used when the view model has no
            // fitness data at all.
            if (buddiesModel == null)
                buddiesModel = new DashboardUserActivityModel(FitnessType
                        .FitnessBuddies.toString(), true);
            dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Walk), new DashboardUserActivityModel(FitnessType.Walk.toString(), false));
            dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Distance), new DashboardUserActivityModel(FitnessType.Distance.toString(),
                    false));
            dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Calories), new DashboardUserActivityModel(FitnessType.Calories.toString(),
                    false));
            dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Pace), new DashboardUserActivityModel(FitnessType.Pace.toString(), false));
            dashboardModels.set(activityIndex.getFitnessValue(FitnessType.FitnessBuddies), buddiesModel);
        }

    }

    /**
     * Uses the fitness history list rather than the daily fitness data. For a non-null entry, the
     * MEIZU model takes the minute total from that entry, while every other model computes sleep
     * from the per-minute activity records.
     */
    private void updateSleepFromModels() {
        List<FitnessDataModel> types = ViewModelProviders.of(getActivity())
                .get(DashboardViewModel.class).getFitnessHistory();
        Collections.sort(types, new FitnessDateComparator());
        if (types.size() > 0) {
            try {
                if (types.get(fragmentPosition).getValue() != null) {
                    if (AppPreferences.getInstance(activity).getSelectedDeviceModel() == DeviceModel.MEIZU) {
                        showSleepDuration(types.get(fragmentPosition));
                    } else {
                        showSleepSamples();
                    }
                } else {

                    // A null value, or an empty history below, puts back the placeholder Sleep
                    // tile.
                    dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Sleep), new
                            DashboardUserActivityModel(FitnessType.Sleep.toString(), false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Sleep), new DashboardUserActivityModel(FitnessType.Sleep.toString(), false));
        }
    }

    /**
     * Replaces five tiles with COLLAPSED models built from one data entry. Distance is formatted
     * using height, and calories using both height and weight.
     */
    private void showDailyActivities(FitnessDataModel fitnessDataModel) {
        String steps = String.valueOf(fitnessDataModel.getValue());
        String distance = fitnessDataModel.formatValue(height);
        String pace = fitnessDataModel.getPace();
        String calories = fitnessDataModel.formatValueRange(height, weight);
        DashboardUserActivityModel walkModel = new DashboardUserActivityModel(steps, "steps", R.drawable.ic_steps_icon, ItemState.COLLAPSED.ordinal(), FitnessType.Walk.toString());
        DashboardUserActivityModel distanceModel = new DashboardUserActivityModel(distance, "Km", R.drawable.ic_distance_icon, ItemState.COLLAPSED.ordinal(), FitnessType.Distance.toString());
        DashboardUserActivityModel calorieModel = new DashboardUserActivityModel(calories, "", R.drawable.ic_burn_icon, ItemState.COLLAPSED.ordinal(), FitnessType.Calories.toString());
        DashboardUserActivityModel paceModel = new DashboardUserActivityModel(pace, "kmph", R.drawable.ic_pace_icon, ItemState.COLLAPSED.ordinal(), FitnessType.Pace.toString());
        DashboardUserActivityModel fitnessBuddiesModel = new DashboardUserActivityModel("", "kmph", R.drawable.ic_fitness_anchor, ItemState.COLLAPSED.ordinal(), FitnessType.FitnessBuddies.toString());
        dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Walk), walkModel);
        dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Distance), distanceModel);
        dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Calories), calorieModel);
        dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Pace), paceModel);
        dashboardModels.set(activityIndex.getFitnessValue(FitnessType.FitnessBuddies), fitnessBuddiesModel);
    }

    private void showSleepDuration(FitnessDataModel fitnessDataModel) {
        // The value is read as total minutes: for example "125" gives 2 hours and 5 minutes, shown
        // as "2,5" with no zero padding.
        int hours = (Integer.valueOf(fitnessDataModel.getValue()) / 60);
        int minutes = (Integer.valueOf(fitnessDataModel.getValue()) % 60);
        DashboardUserActivityModel sleepModel = new DashboardUserActivityModel(String.valueOf(hours) + "," +
                String
                        .valueOf(minutes), "", R.drawable.ic_sleep_icon, ItemState.COLLAPSED.ordinal(), FitnessType.Sleep.toString());
        // A zero total keeps the tile in place but marks it as having no data.
        if (hours == 0 && minutes == 0) {
            sleepModel.setDataAvailable(false);
        }
        dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Sleep), sleepModel);
    }

    public void showSleepSamples() {
        // Casts getActivity() to DashboardActivity, so the view model here is the one scoped to
        // that activity, as in the other populate methods.
        List<SleepMinuteData> sleepRecords = (ViewModelProviders.of((DashboardActivity)
                getActivity()).get(DashboardViewModel.class)).getActivityRecords();
        // one sample per minute of the day
        byte[] samples = new byte[24 * 60];
        Arrays.fill(samples, 0, samples.length, (byte) 0);

        // k runs across all records, so their intervals are packed in order from index 0. Together
        // they must number at most 1440, or the write past the end throws.
        int k = 0;

        for (int i = 0; i < sleepRecords.size(); i++) {
            for (Integer s : sleepRecords.get(i).getIntervals()) {
                if (s != null) {
                    samples[k] = s.byteValue();
                } else {
                    // A null interval is stored as -1, kept apart from real byte values for the
                    // analyzer.
                    samples[k] = -1;
                }
                k++;
            }
        }
        SleepAnalyzer sleepAnalyzer = null;

        // If SleepAnalyzer cannot be built, the error is printed and the duration below falls back
        // to 0.
        try {
            sleepAnalyzer = new SleepAnalyzer(samples, BaseSleepParser.Encoding.ENCODING_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only deep and light sleep count, e.g. 300 + 95 = 395 minutes gives "6,35". A day the
        // analyzer cannot read counts as 0.
        int duration = sleepAnalyzer == null ? 0 : (sleepAnalyzer.parseHours().getDeepMinutes() + sleepAnalyzer.parseHours().getLightMinutes());
        int hours = (duration / 60);
        int minutes = (duration % 60);

        DashboardUserActivityModel fitnessDataModel = new DashboardUserActivityModel(String
                .valueOf(hours) + "," + String.valueOf(minutes), "", R.drawable.ic_sleep_icon, ItemState.COLLAPSED.ordinal(), FitnessType.Sleep.toString());

        // The tile is written only when the Sleep position is 0 or above. A zero total replaces it
        // with the placeholder model.
        if (activityIndex.getFitnessValue(FitnessType.Sleep) >= 0) {
            dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Sleep), fitnessDataModel);
            if (hours == 0 && minutes == 0) {
                fitnessDataModel.setDataAvailable(false);
                dashboardModels.set(activityIndex.getFitnessValue(FitnessType.Sleep), new DashboardUserActivityModel(FitnessType.Sleep.toString(), false));
            }
        }
    }

    public void pushToAdapter() {
        // Before initViews runs, adapter is null and pushes are skipped; the tiles are still
        // updated and shown on the next push.
        if (adapter != null) {
            try {
                adapter.setItems(dashboardModels);
                // notifyDataSetChanged throws IllegalStateException while RecyclerView is
                // computing a layout or scrolling; such a refresh is printed and skipped.
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens in onStart, after initViews has set the adapter.
        return inflater.inflate(R.layout.fragment_pager_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views and adapter exist only from here, so refreshData must not run earlier, and
        // registration in onStart follows it.
        initViews(view);
    }

    public void postItemMoved() {
        // new Handler() binds to the calling thread's looper, so ItemMoved is posted on that
        // thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ItemMoved());
            }
        }, 1000);
    }

    private void initViews(View view) {
        // The adapter starts with this empty list and receives dashboardModels in the refreshData
        // call below.
        ArrayList<DashboardUserActivityModel> items = new ArrayList<DashboardUserActivityModel>();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_dashboard);
        recyclerView.setHasFixedSize(false);

        adapter = new DashboardActivityAdapter(items, activity, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Swipe and drag gestures on the rows are handled by SwipeVibrateCallback through the
        // adapter.
        SwipeVibrateCallback callback = new SwipeVibrateCallback(adapter, getActivity());
        ItemTouchHelper attacher = new ItemTouchHelper(callback);
        attacher.attachToRecyclerView(recyclerView);
        items.clear();

        // Fills the tiles right away, so the first frame shows data and not an empty list.
        refreshData();
        // The refresh listener is attached in a later pass of the message loop through the handler
        // made in onCreate, not during initViews itself.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // With a null connection manager no branch runs and the spinner is left as
                        // it is.
                        if (connectionManager != null) {
                            // MEIZU needs the AUTHED state to sync. SS01, MM01 and MM02 need
                            // CONNECTED. Other models do not sync here, and their spinner is
                            // reset.
                            if (AppPreferences.getInstance(activity).getSelectedDeviceModel().equals(DeviceModel.MEIZU)) {
                                if (connectionManager.getConnectStateName().equalsIgnoreCase(ConnectionState
                                        .AUTHED.toString())) {
                                    // After a sync request the spinner keeps running until
                                    // onDataSyncComplete stops it.
                                    EventBus.getDefault().post(new SyncDataManualy
                                            (ConnectionState.SYNCING.toString()));
                                } else {
                                    makeToast(R.string.msg_device_not_connected, Toast.LENGTH_SHORT).show();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    });

                                }
                            } else if (DialogUtils.getDeviceType(activity) == DeviceModel.SS01 || DialogUtils
                                    .getDeviceType(activity) == DeviceModel.MM01 || DialogUtils
                                    .getDeviceType(activity) == DeviceModel.MM02) {
                                // These models are checked against CONNECTED rather than AUTHED
                                // before the same sync request is posted.
                                if (connectionManager.getConnectStateName().equalsIgnoreCase(ConnectionState
                                        .CONNECTED.toString())) {
                                    EventBus.getDefault().post(new SyncDataManualy
                                            (ConnectionState.SYNCING.toString()));
                                } else {
                                    makeToast(R.string.msg_device_not_connected, Toast.LENGTH_SHORT).show();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    });
                                }
                            } else {
                                // Any other model gets no sync request; the spinner is cleared at
                                // once, with no toast.
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment may only be attached to a DashboardActivity; any other host
        // throws ClassCastException.
        activity = (DashboardActivity) context;
    }


    /**
     * With EventBus's default delivery the handler runs on the thread that posted SyncComplete,
     * which is why the spinner change below goes through runOnUiThread.
     */
    @Subscribe
    public void onDataSyncComplete(SyncComplete model) {

        // A sync that this fragment did not start leaves the spinner untouched, because it is only
        // cleared while it is showing.
        if (refreshLayout.isRefreshing()) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });

            }
        }
    }
}
