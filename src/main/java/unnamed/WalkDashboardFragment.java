/*
 * Turns daily walk records and sleep records from two view models into per-day FitnessDataModel
 * lists, publishes them into the activity-scoped DashboardViewModel, and drives a ViewPager whose
 * last page is today. onCreate attaches three LiveData observers after a 250 ms delay. The
 * daily-walk observer either computes each day's pace directly or first fetches five-minute data,
 * and both paths merge days through addWalkModel; the sleep-list observer fans out to per-day and
 * per-month queries handled by sleepObserver and the summary observers. Both lists are sorted and
 * padded with date-only placeholders up to the larger of walkDayCount and sleepDayCount, so pager
 * positions line up across them. Selecting a page sets the date label and the static selectedDate,
 * then reloads that day's noon-to-11:00 sleep window. onAttach must run first, because nearly
 * every step reads the activity field.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FitnessDataModel;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.titanconnecteddb.database.sleep.viewmodel.SleepViewModel;
import lanvivel.commons.titanconnecteddb.database.walk.viewmodel.WalkViewModel;

import com.renvaria.android.titanconnected.model.ItemMoved;
import com.renvaria.android.titanconnected.model.StepsGoalUpdated;
import com.renvaria.android.titanconnected.ui.activities.DashboardActivity;
import com.renvaria.android.titanconnected.ui.customview.CustomViewPager;
import com.renvaria.android.titanconnected.ui.dashboard.viewmodel.DashboardViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.WatchManagerProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reached through a static singleton (getInstance/clearInstance); viewPager and selectedDate are
 * static too, so the static swipe toggles and outside callers see whatever the most recently
 * created view assigned.
 */
public class WalkDashboardFragment extends CloveBaseFragment {
    private static final String TAG = "ajd";
    /**
     * Lazily created by getInstance and kept until clearInstance, so fields survive across view
     * re-creation unless onDestroy resets them.
     */
    private static WalkDashboardFragment instance;
    /**
     * Per-day walk models kept in date order by FitnessDateComparator, padded with placeholders
     * and published through setFitnessData; pager positions index into it.
     */
    private ArrayList<FitnessDataModel> walkDataList = new ArrayList<>();
    /**
     * Per-day sleep models, maintained the same way as walkDataList but published through
     * setFitnessHistory.
     */
    private ArrayList<FitnessDataModel> sleepDataList = new ArrayList<>();
    private AppPreferences deviceManager;
    private SleepViewModel sleepViewModel;
    /**
     * Summary items from getSleepRecords; sleepListObserver uses each item's date to start the
     * per-day and per-month sleep queries.
     */
    private LiveData<List<FitnessSummaryItem>> sleepLiveData;
    /**
     * Set in onAttach; used as the scope for ViewModelProviders, so every observer here shares one
     * DashboardViewModel with the activity.
     */
    private DashboardActivity activity;
    private WalkViewModel walkViewModel;
    private LiveData<List<DailyWalkData>> dailyWalkLiveData;
    private TextView dateText;
    /**
     * Static and reassigned by initViews whenever a view is created; disablePageSwipe and
     * enablePageSwipe only act once it is set.
     */
    private static CustomViewPager viewPager;
    private DashboardCallback pagerAdapter;
    /**
     * Built without a Locale, so the month name in the date label follows the device's default
     * locale.
     */
    private SimpleDateFormat monthFormat, yearFormat;
    /**
     * Shared by onPageSelected and updateDateLabel; when no date can be parsed it keeps its
     * previous value, so the label repeats the last date shown (the current time right after
     * onCreate).
     */
    private Calendar calendar;
    private ImageView todayButton;
    private RelativeLayout emptyStateLayout;

    private ImageView webLoadingImage;
    /**
     * Last position passed to onPageSelected.
     */
    public int currentPage;
    /**
     * From the user's stored height and weight, defaulting to 160 and 60 when the stored strings
     * are empty; heightCm feeds every pace calculation.
     */
    private float heightCm, weightKg;
    /**
     * Day spans: one more than FitnessUtils.daysBetweenIgnoringTime returns for the earliest walk
     * or sleep date and now; if it returns 3, the span is 4 days. Both are reset to 0 in onDestroy
     * and decide how far each list is padded.
     */
    private int walkDayCount, sleepDayCount;
    /**
     * Static, starting at 1; it becomes the larger day span, except that it keeps its old value
     * when both spans are 0. initViews shows "No Data" when it is 0.
     */
    public static int totalDays = 1;
    private NestedScrollView scrollView;

    /**
     * Returns the same object on every call until clearInstance drops it; the next call after that
     * builds a new fragment.
     */
    public static WalkDashboardFragment getInstance() {
        if (instance == null) {
            instance = new WalkDashboardFragment();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Real-time step reception starts only for one device type, and only while the watch
        // connection is in the AUTHED state.
        if (DialogUtils.getDeviceType(activity) == DeviceModel.MEIZU && WatchManagerProxy.getConnectState() == ConnectState.AUTHED) {
            CmdSenderProxy.startReceiveRealStep();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping checks only the device type, not the connection state, so it runs even if
        // onStart did not start reception.
        if (DialogUtils.getDeviceType(activity) == DeviceModel.MEIZU) {
            CmdSenderProxy.stopReceiveRealStep();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs after onAttach in the fragment lifecycle, which is what makes the activity field
        // usable for the view-model lookups below.
        super.onCreate(savedInstanceState);
        WatchDataHelper dataHelper = WatchDataHelper.getInstance();
        calendar = Calendar.getInstance();
        monthFormat = new SimpleDateFormat("MMM");
        yearFormat = new SimpleDateFormat("yyyy");
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new DashboardCallback(this.getChildFragmentManager());

        walkViewModel = dataHelper.getWalkViewModel(activity);
        dailyWalkLiveData = walkViewModel.getDailyWalks();

        sleepViewModel = dataHelper.getSleepViewModel(activity);
        sleepLiveData = sleepViewModel.getSleepRecords();

        deviceManager = AppPreferences.getInstance(getActivity());
        // Observation is deferred by 250 ms on a Handler bound to the calling thread's looper.
        // Each observer uses this fragment as lifecycle owner, so it only receives updates while
        // the fragment is started, in addition to the explicit removal in onDestroy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dailyWalkLiveData != null) {
                    dailyWalkLiveData.observe(WalkDashboardFragment.this, dailyWalkObserver);
                } else {
                    LogUtil.log(TAG, "stepsLiveDataCommon is null ====");
                }
                // getWalks feeds stepsMonthObserver, which detaches itself after its first
                // non-null delivery.
                if (walkViewModel.getWalks() != null) {
                    walkViewModel.getWalks().observe(WalkDashboardFragment.this, stepsMonthObserver);
                } else {
                    LogUtil.log(TAG, "stepsViewModelCommon.getStepsDataMonthWiseCommon() is null ====");
                }
                if (sleepLiveData != null) {
                    sleepLiveData.observe(WalkDashboardFragment.this, sleepListObserver);
                } else {
                    LogUtil.log(TAG, "sleepLiveDataCommon is null ====");
                }
            }
        }, 250);
        // Empty preferences fall back to 160 cm and 60 kg; text that is not numeric makes
        // Float.valueOf throw NumberFormatException, which this method does not catch.
        String height = Prefs.getUserHeight(activity);
        String weight = Prefs.getUserWeight(activity);
        if (height.isEmpty()) {
            height = "160";
        }
        if (weight.isEmpty()) {
            weight = "60";
        }
        heightCm = Float.valueOf(height);
        weightKg = Float.valueOf(weight);
    }

    /**
     * One-shot: a non-empty month list goes to DashboardViewModel.setStepRecords, and any non-null
     * delivery, even an empty one, removes the observer, so later changes to getWalks are not
     * seen. A null delivery keeps it attached.
     */
    Observer<List<UnitValue>> stepsMonthObserver = new Observer<List<UnitValue>>() {
        @Override
        public void onChanged(@Nullable List<UnitValue> months) {
            if (months != null) {
                if (!months.isEmpty()) {
                    // set the data in the view model, dashboard activity can update the graph accordingly.
                    ViewModelProviders.of(activity).get(DashboardViewModel.class).setStepRecords(months);
                }
                if (walkViewModel != null) {
                    walkViewModel.getWalks().removeObserver(this);
                }
            }
        }
    };

    /**
     * Shared by every day registered in dailyWalkObserver. Each delivery identifies its day by the
     * date of the first entry, detaches this fragment's observers from the LiveData returned for
     * that date, and completes the matching walk item from DashboardViewModel's walk list. Only
     * the first walk item whose date matches case-insensitively is used.
     */
    Observer<List<FiveMinuteWData>> fiveMinuteObserver = new Observer<List<FiveMinuteWData>>() {
        @Override
        public void onChanged(@Nullable List<FiveMinuteWData> fiveMinuteData) {
            if (fiveMinuteData != null && !fiveMinuteData.isEmpty()) {
                walkViewModel.getFiveMinuteWalks(fiveMinuteData.get(0).getDate()).removeObservers(WalkDashboardFragment.this);
                List<DailyWalkData> walkList = ViewModelProviders.of(activity).get(DashboardViewModel.class).getWalkList();
                for (DailyWalkData walkItem : walkList) {
                    if (fiveMinuteData.get(0).getDate().equalsIgnoreCase(walkItem.getDate())) {
                        FitnessDataModel dataModel = new FitnessDataModel();
                        // count the five-minute slots that have a non-zero value
                        int count = 0;
                        // Counts across every entry of the day; two entries whose code values are
                        // [0, 120, null, 80] give count 4.
                        for (int j = 0; j < fiveMinuteData.size(); j++) {
                            ArrayList<Integer> codevalue = fiveMinuteData.get(j).getCodevalue();
                            for (int i = 0; i < codevalue.size(); i++) {
                                if (codevalue.get(i) != null && codevalue.get(i) != 0)
                                    count++;
                            }
                        }
                        // The slot count, the day's step value and the height go to formatPace;
                        // the result is stored on the walk item before the model is built from it.
                        String pace = FitnessUtils.formatPace(count, walkItem.getValue(), heightCm);
                        walkItem.setPace(pace);
                        dataModel.populateFrom(walkItem, fiveMinuteData);
                        addWalkModel(dataModel);
                        // Stops after the first matching walk item.
                        break;
                    }
                }
            }
        }
    };
    List<String> walkDateList = new ArrayList<>();

    /**
     * Handles the daily walk list in two ways by device model. For the three listed models each
     * day's pace is computed from the daily value alone. Any other model fetches five-minute data
     * per day, and that data reaches addWalkModel through fiveMinuteObserver. An empty or null
     * list is still published and may trigger padding.
     */
    Observer<List<DailyWalkData>> dailyWalkObserver = new Observer<List<DailyWalkData>>() {
        @Override
        public void onChanged(@Nullable List<DailyWalkData> dailyWalkDataList) {
            if (DialogUtils.getDeviceType(activity) == DeviceModel.SS01
                    || DialogUtils.getDeviceType(activity) == DeviceModel.MM01
                    || DialogUtils.getDeviceType(activity) == DeviceModel.MM02) {
                // Non-empty list: publish it, compute walkDayCount, then merge each day.
                if (!AppUtils.isEmptyList(dailyWalkDataList)) {
                    if (!dailyWalkDataList.isEmpty()) {
                        // we need to set the walk list to show the goal and other metrics to the user
                        ViewModelProviders.of(activity).get(DashboardViewModel.class).setWalkList(dailyWalkDataList);
                    }

                    // The earliest walk date as a yyyy-MM-dd string; if it fails to parse,
                    // walkDayCount keeps its previous value.
                    String walkStatus = walkViewModel.getWalkSummary("walk");
                    SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Set before the loop below, so every addWalkModel call pads against the
                        // new span.
                        walkDayCount = FitnessUtils.daysBetweenIgnoringTime(simpl.parse(walkStatus), new Date()) + 1;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    for (DailyWalkData walkItem : dailyWalkDataList) {
                        FitnessDataModel dataModel = new FitnessDataModel();
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            Date date = sdf.parse(walkItem.getDate());
                            // past days use the whole 24 hours, today only the hours elapsed so far
                            int dayDifference = FitnessUtils.daysBetween(date, new Date());
                            String pace;
                            if (dayDifference > 0) {
                                pace = FitnessUtils.formatSpeed(walkItem.getValue(), heightCm, 24L);
                            } else {
                                pace = FitnessUtils.formatSpeed(walkItem.getValue(), heightCm, FitnessUtils.hoursSinceMidnight());
                            }
                            walkItem.setPace(pace);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dataModel.populateFrom(walkItem, "");

                        // Each call upserts by date, re-sorts, pads and publishes, and may move
                        // the pager once the list covers the whole span.
                        addWalkModel(dataModel);
                    }
                } else {
                    // even if we are entering here, we need to set the data list
                    ViewModelProviders.of(activity).get(DashboardViewModel.class).setWalkList(dailyWalkDataList);

                    // Padding runs here only when the sleep span is longer; the expected dates are
                    // sleepDayCount consecutive days from getSleepStatus("walk").
                    if (sleepDayCount > walkDayCount) {
                        List<String> walkDates = buildWalkDates(sleepViewModel.getSleepStatus("walk"));
                        // insert placeholders for the dates that have no walk data
                        for (int i = 0; i < walkDates.size(); i++) {
                            if (i < walkDataList.size()) {
                                // The string FitnessUtils.daysBetween gives for the stored date is
                                // compared with the expected date; on a mismatch a placeholder is
                                // inserted at i and later entries shift right.
                                if (!FitnessUtils.daysBetween(walkDataList.get(i).getDate()).equalsIgnoreCase(walkDates.get(i))) {
                                    FitnessDataModel dataModel = new FitnessDataModel();
                                    dataModel.setDate(walkDates.get(i));
                                    walkDataList.add(i, dataModel);

                                }
                            } else {
                                FitnessDataModel dataModel = new FitnessDataModel();
                                dataModel.setDate(walkDates.get(i));
                                walkDataList.add(dataModel);
                            }
                        }

                        // Publishes the padded list and has the adapter rebuild its pages.
                        ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessData(walkDataList);
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Models outside the listed three: pace needs the five-minute slots, so each day
                // becomes a separate asynchronous query.
                if (!AppUtils.isEmptyList(dailyWalkDataList)) {
                    if (!dailyWalkDataList.isEmpty()) {
                        // we need to set the walk list to show the goal and other metrics to the user
                        ViewModelProviders.of(activity).get(DashboardViewModel.class).setWalkList(dailyWalkDataList);
                    }
                    for (DailyWalkData dailyWalkData : dailyWalkDataList) {
                        // This fragment's observers are removed from the LiveData returned for the
                        // date before fiveMinuteObserver is attached to the LiveData returned by
                        // the next call.
                        walkViewModel.getFiveMinuteWalks(dailyWalkData.getDate()).removeObservers(WalkDashboardFragment.this);
                        walkViewModel.getFiveMinuteWalks(dailyWalkData.getDate()).observe(WalkDashboardFragment.this, fiveMinuteObserver);
                    }

                    // Computed after the per-day registrations; pading in addWalkModel uses
                    // whatever value is current when each five-minute result arrives.
                    String walkStatus = walkViewModel.getWalkSummary("walk");
                    SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        walkDayCount = FitnessUtils.daysBetweenIgnoringTime(simpl.parse(walkStatus), new Date()) + 1;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // even if we are entering here, we need to set the data list
                    ViewModelProviders.of(activity).get(DashboardViewModel.class).setWalkList(dailyWalkDataList);

                    // Same placeholder padding as the other empty-list branch, applied when the
                    // sleep span is longer.
                    if (sleepDayCount > walkDayCount) {
                        List<String> walkDates = buildWalkDates(sleepViewModel.getSleepStatus("walk"));
                        // insert placeholders for the dates that have no walk data
                        for (int i = 0; i < walkDates.size(); i++) {
                            if (i < walkDataList.size()) {
                                if (!FitnessUtils.daysBetween(walkDataList.get(i).getDate()).equalsIgnoreCase(walkDates.get(i))) {
                                    FitnessDataModel dataModel = new FitnessDataModel();
                                    dataModel.setDate(walkDates.get(i));
                                    walkDataList.add(i, dataModel);

                                }
                            } else {
                                FitnessDataModel dataModel = new FitnessDataModel();
                                dataModel.setDate(walkDates.get(i));
                                walkDataList.add(dataModel);
                            }
                        }

                        ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessData(walkDataList);
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Returns sleepDayCount consecutive yyyy-MM-dd strings starting at walkDate, and always at
     * least that first date; with a start day D and sleepDayCount 3 it gives D, D+1, D+2. Returns
     * null when walkDate does not parse.
     */
    private List<String> buildWalkDates(String walkDate) {
        List<String> walkDateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date walkTempDate = dateFormat.parse(walkDate);
            Calendar isTodayDate = Calendar.getInstance();
            isTodayDate.setTime(walkTempDate);
            walkDateList.add(dateFormat.format(isTodayDate.getTime()));
            // Calendar.add rolls month and year boundaries, so consecutive dates stay correct
            // across them.
            for (int i = 0; i < sleepDayCount - 1; i++) {
                isTodayDate.add(Calendar.DATE, 1);
                walkDateList.add(dateFormat.format(isTodayDate.getTime()));
            }
            return walkDateList;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Date to that day's LiveData from getSleepsForDate, kept so sleepObserver can detach from
     * exactly the source that delivered.
     */
    private HashMap<String, LiveData<List<SleepMinuteData>>> sleepDayData = new HashMap<>();

    /**
     * Handles one day of sleep minute data: detaches from that day's source, builds a model from
     * the matching walk summary, upserts it into sleepDataList, sorts and pads it, publishes it as
     * fitness history, and, once every day of the span is present, refreshes the pager and makes
     * sure today is selected.
     */
    Observer<List<SleepMinuteData>> sleepObserver = new Observer<List<SleepMinuteData>>() {
        @Override
        public void onChanged(@Nullable List<SleepMinuteData> minutesData) {

            if (minutesData != null) {
                if ((!minutesData.isEmpty())) {
                    // Null when the date was never registered or was already handled; processing
                    // continues either way.
                    LiveData<List<SleepMinuteData>> dayData = sleepDayData.remove(minutesData.get(0).getDate());
                    if (dayData != null) {
                        dayData.removeObserver(this);
                    }
                    List<FitnessSummaryItem> fitnessSummaryItem = ViewModelProviders.of(activity).get(DashboardViewModel.class).getWalkSummaries();
                    for (FitnessSummaryItem walkItem : fitnessSummaryItem) {
                        if (minutesData.get(0).getDate().equalsIgnoreCase(walkItem.getDate())) {
                            FitnessDataModel dataModel = new FitnessDataModel();
                            dataModel.populateFrom(walkItem, minutesData);

                            // Upsert by date: if several entries share the date, the last one
                            // found is replaced; otherwise the model is appended.
                            boolean gotIt = false;
                            int gotIndex = -1;
                            for (int i = 0; i < sleepDataList.size(); i++) {
                                if (sleepDataList.get(i).getDate().equalsIgnoreCase(dataModel.getDate())) {
                                    gotIndex = i;
                                    gotIt = true;
                                }
                            }
                            if (gotIt == false) {
                                sleepDataList.add(dataModel);
                            } else {
                                if (gotIndex != -1) {
                                    sleepDataList.set(gotIndex, dataModel);
                                }
                            }

                            if (getActivity() instanceof DashboardActivity) {
                                ((DashboardActivity) getActivity()).initViews();
                            }

                            ViewModelProviders.of(activity).get(DashboardViewModel.class).getFitnessHistory();

                            // Sorting must precede padding, because padding compares position i
                            // with the i-th consecutive expected date.
                            Collections.sort(sleepDataList, new FitnessDateComparator());
                            // Pads up to the longer span: with sleep at least as long,
                            // sleepDayCount dates from getSleepStatus("walk"); otherwise
                            // walkDayCount dates from getWalkSummary("walk").
                            if (sleepDataList.size() < sleepDayCount) {
                                List<String> sleepDates;
                                if (sleepDayCount >= walkDayCount) {
                                    sleepDates = buildWalkDates(sleepViewModel.getSleepStatus("walk"));
                                } else {
                                    sleepDates = buildSleepDates(walkViewModel.getWalkSummary("walk"));
                                }

                                // insert placeholders for the dates that have no sleep data
                                for (int i = 0; i < sleepDates.size(); i++) {
                                    if (i < sleepDataList.size()) {
                                        if (!FitnessUtils.daysBetween(sleepDataList.get(i).getDate()).equalsIgnoreCase(sleepDates.get(i))) {
                                            FitnessDataModel dataModelSleep = new FitnessDataModel();
                                            dataModelSleep.setDate(sleepDates.get(i));
                                            sleepDataList.add(i, dataModelSleep);
                                        }
                                    } else {
                                        FitnessDataModel dataModelSleep = new FitnessDataModel();
                                        dataModelSleep.setDate(sleepDates.get(i));
                                        sleepDataList.add(dataModelSleep);
                                    }
                                }

                                ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessHistory(sleepDataList);
                            } else if (sleepDayCount < walkDayCount) {
                                List<String> sleepDates = buildSleepDates(walkViewModel.getWalkSummary("walk"));
                                // insert placeholders for the dates that have no sleep data
                                for (int i = 0; i < sleepDates.size(); i++) {
                                    if (i < sleepDataList.size()) {
                                        if (!FitnessUtils.daysBetween(sleepDataList.get(i).getDate()).equalsIgnoreCase(sleepDates.get(i))) {
                                            FitnessDataModel dataModelSleep = new FitnessDataModel();
                                            dataModelSleep.setDate(sleepDates.get(i));
                                            sleepDataList.add(i, dataModelSleep);
                                        }
                                    } else {
                                        FitnessDataModel dataModelSleep = new FitnessDataModel();
                                        dataModelSleep.setDate(sleepDates.get(i));
                                        sleepDataList.add(dataModelSleep);
                                    }
                                }

                                ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessHistory(sleepDataList);
                            } else {
                                ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessHistory(sleepDataList);
                            }
                            // Walk span 5 and sleep span 3 give 5; both 0 keep the previous value.
                            totalDays = (walkDayCount == 0 && sleepDayCount == 0) ? totalDays : (walkDayCount >= sleepDayCount) ? walkDayCount : sleepDayCount;

                            try {
                                AppPreferences.getInstance(activity).setDayDifferenceInStepsData(false);
                                if (viewPager != null) {
                                    // Pager updates wait until sleepDataList has one entry per day
                                    // of the longer span; with spans 4 and 2 nothing moves until
                                    // it holds 4 entries.
                                    int temp_total_days = sleepDayCount < walkDayCount ? walkDayCount : sleepDayCount;
                                    if (temp_total_days == sleepDataList.size()) {
                                        // notify the adapter for the fragments to update for that position
                                        pagerAdapter.notifyDataSetChanged();

                                        // setCurrentItem to the page already shown does not fire
                                        // onPageSelected in ViewPager, so the listener is called
                                        // directly to refresh the label and the day's data.
                                        if (viewPager.getCurrentItem() == (pagerAdapter.getCount() - 1)) {
                                            LogUtil.log(TAG, "sleepObserverTwoMinuteDataForDayCommon, Viewpager showing today, calling onPageSelected() directly for today === ");
                                            pageChangeListener.onPageSelected(pagerAdapter.getCount() - 1);
                                        } else {
                                            // move to today; the pageChangeListener updates the rest
                                            LogUtil.log(TAG, "sleepObserverTwoMinuteDataForDayCommon, Viewpager Not showing today, Viewpager.setCurrentItem() is called === ");
                                            viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only the first summary item with a matching date is used.
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Holds the yyyy-MM prefixes of sleep record dates; its size is the number of month summaries
     * expected per batch.
     */
    private HashSet<String> syncedMonths = new HashSet<>();
    /**
     * Buffers month summaries until one has arrived for each month in syncedMonths.
     */
    private ArrayList<HeartRateRecord> pendingSummaries = new ArrayList<>();

    /**
     * Records spanning two months start two summary queries; the first delivery leaves one
     * buffered entry, which does not match the size of 2, and the second publishes both and clears
     * the buffer. A later re-delivery starts a new batch.
     */
    Observer<HeartRateRecord> sleepSummaryObserver = new Observer<HeartRateRecord>() {
        @Override
        public void onChanged(@Nullable HeartRateRecord sleepRecords) {
            if (sleepRecords != null) {
                pendingSummaries.add(sleepRecords);
                // publish once a summary has arrived for every month
                if (syncedMonths.size() == pendingSummaries.size()) {
                    ViewModelProviders.of(activity).get(DashboardViewModel.class).setHeartRateRecords(pendingSummaries);
                    pendingSummaries.clear();
                }
            }
        }
    };

    /**
     * For a non-empty list: publish it, register one sleepObserver per date (activity as owner),
     * load each date's sleep window in month mode, collect months, query each month's summary,
     * then compute sleepDayCount. For an empty or null list: publish it and pad sleepDataList if
     * the walk span is longer.
     */
    Observer<List<FitnessSummaryItem>> sleepListObserver = new Observer<List<FitnessSummaryItem>>() {
        @Override
        public void onChanged(@Nullable List<FitnessSummaryItem> sleepRecords) {
            if (!AppUtils.isEmptyList(sleepRecords)) {
                if (!sleepRecords.isEmpty()) {
                    ViewModelProviders.of(activity).get(DashboardViewModel.class).setWalkSummaries(sleepRecords);
                    for (FitnessSummaryItem sleepRecord : sleepRecords) {
                        LiveData<List<SleepMinuteData>> dayData = sleepViewModel.getSleepsForDate(sleepRecord.getDate());
                        sleepDayData.put(sleepRecord.getDate(), dayData);
                        dayData.observe(activity, sleepObserver);
                        // Mode 1 is not SINGLE_DAY, so the window is delivered to
                        // monthSummaryObserver.
                        loadDayData(sleepRecord.getDate(), 1);
                        // Characters 0 to 6 of a yyyy-MM-dd date give yyyy-MM; a date shorter than
                        // 7 characters makes substring throw.
                        syncedMonths.add(sleepRecord.getDate().substring(0, 7));
                    }
                    for (String month : syncedMonths) {
                        // Changes only the loop variable; syncedMonths keeps the plain prefixes
                        // that sleepSummaryObserver counts.
                        month += "%";
                        sleepViewModel.getSleepSummary(month).observe(activity, sleepSummaryObserver);
                    }
                    String sleepStatus = sleepViewModel.getSleepStatus("sleep");
                    SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // A sleep status that does not parse leaves sleepDayCount at its previous
                        // value.
                        sleepDayCount = FitnessUtils.daysBetweenIgnoringTime(simpl.parse(sleepStatus), new Date()) + 1;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // even if we are entering here, we need to set the data list
                ViewModelProviders.of(activity).get(DashboardViewModel.class).setWalkSummaries(sleepRecords);

                // Padding here only covers a walk span longer than the sleep span, with
                // walkDayCount dates from the earliest walk date.
                if (sleepDayCount < walkDayCount) {
                    List<String> sleepDates = buildSleepDates(walkViewModel.getWalkSummary("walk"));

                    // insert placeholders for the dates that have no sleep data
                    for (int i = 0; i < sleepDates.size(); i++) {
                        if (i < sleepDataList.size()) {
                            if (!FitnessUtils.daysBetween(sleepDataList.get(i).getDate()).equalsIgnoreCase(sleepDates.get(i))) {
                                FitnessDataModel dataModelSleep = new FitnessDataModel();
                                dataModelSleep.setDate(sleepDates.get(i));
                                sleepDataList.add(i, dataModelSleep);
                            }
                        } else {
                            FitnessDataModel dataModelSleep = new FitnessDataModel();
                            dataModelSleep.setDate(sleepDates.get(i));
                            sleepDataList.add(dataModelSleep);
                        }
                    }

                    ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessHistory(sleepDataList);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Same as buildWalkDates, but it produces walkDayCount dates; with walkDayCount 0 or 1 the
     * list holds only the start date. Returns null when status does not parse.
     */
    private List<String> buildSleepDates(String status) {
        List<String> sleepDateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date sleepTempDate = dateFormat.parse(status);
            Calendar isTodayDate = Calendar.getInstance();
            isTodayDate.setTime(sleepTempDate);
            sleepDateList.add(dateFormat.format(isTodayDate.getTime()));
            for (int i = 0; i < walkDayCount - 1; i++) {
                isTodayDate.add(Calendar.DATE, 1);
                sleepDateList.add(dateFormat.format(isTodayDate.getTime()));
            }
            return sleepDateList;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registration is tied to the view: each view creation registers once and onDestroyView
        // unregisters, so the two @Subscribe handlers only run while viewPager belongs to a live
        // view.
        EventBus.getDefault().register(this);
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The singleton may be reused after destruction, so the spans are zeroed and the lists
     * cleared, and a new view starts from empty data. Only the three observers attached in
     * onCreate are detached here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dailyWalkLiveData != null) {
            dailyWalkLiveData.removeObserver(dailyWalkObserver);
        }
        if (sleepLiveData != null) {
            sleepLiveData.removeObserver(sleepListObserver);
        }
        if (walkViewModel.getWalks() != null) {
            walkViewModel.getWalks().removeObserver(stepsMonthObserver);
        }
        sleepDayCount = 0;
        walkDayCount = 0;
        if (walkDataList != null) {
            walkDataList.clear();
        }
        if (sleepDataList != null) {
            sleepDataList.clear();
        }
        if (monthSummaryList != null) {
            monthSummaryList.clear();
        }
    }


    /**
     * Merges one walk model: upsert by date, refresh the activity's views, sort, pad to the longer
     * span, publish through setFitnessData, and, once the list holds one entry per day of that
     * span, rebuild the pager, jump to today and refresh the date label.
     */
    private void addWalkModel(FitnessDataModel dataModel) {
        boolean gotIt = false;
        int gotIndex = -1;
        for (int i = 0; i < walkDataList.size(); i++) {
            if (walkDataList.get(i).getDate().equalsIgnoreCase(dataModel.getDate())) {
                gotIndex = i;
                gotIt = true;
            }
        }

        if (gotIt == false) {
            walkDataList.add(dataModel);
        } else if (gotIndex != -1) {
            walkDataList.set(gotIndex, dataModel);
        }

        if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).initViews();
        }

        ViewModelProviders.of(activity).get(DashboardViewModel.class).getFitnessData();

        Collections.sort(walkDataList, new FitnessDateComparator());

        // List shorter than its own span: with walk at least as long as sleep, walkDayCount dates
        // from the earliest walk date (buildSleepDates); otherwise sleepDayCount dates from
        // getSleepStatus("walk") (buildWalkDates).
        if (walkDataList.size() < walkDayCount) {
            List<String> walkDates;
            if (walkDayCount >= sleepDayCount) {
                walkDates = buildSleepDates(walkViewModel.getWalkSummary("walk"));
            } else {
                walkDates = buildWalkDates(sleepViewModel.getSleepStatus("walk"));
            }
            // insert placeholders for the dates that have no walk data
            for (int i = 0; i < walkDates.size(); i++) {
                if (i < walkDataList.size()) {
                    if (!FitnessUtils.daysBetween(walkDataList.get(i).getDate()).equalsIgnoreCase(walkDates.get(i))) {
                        FitnessDataModel dataModel1 = new FitnessDataModel();
                        dataModel1.setDate(walkDates.get(i));
                        walkDataList.add(i, dataModel1);

                    }
                } else {
                    FitnessDataModel dataModel1 = new FitnessDataModel();
                    dataModel1.setDate(walkDates.get(i));
                    walkDataList.add(dataModel1);
                }
            }

            ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessData(walkDataList);
        } else if (sleepDayCount > walkDayCount) {
            List<String> walkDates = buildWalkDates(sleepViewModel.getSleepStatus("walk"));

            // insert placeholders for the dates that have no walk data
            for (int i = 0; i < walkDates.size(); i++) {
                if (i < walkDataList.size()) {
                    if (!FitnessUtils.daysBetween(walkDataList.get(i).getDate()).equalsIgnoreCase(walkDates.get(i))) {
                        FitnessDataModel dataModel1 = new FitnessDataModel();
                        dataModel1.setDate(walkDates.get(i));
                        walkDataList.add(i, dataModel1);
                    }
                } else {
                    FitnessDataModel dataModel1 = new FitnessDataModel();
                    dataModel1.setDate(walkDates.get(i));
                    walkDataList.add(dataModel1);
                }
            }

            ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessData(walkDataList);
        } else {
            ViewModelProviders.of(activity).get(DashboardViewModel.class).setFitnessData(walkDataList);
        }
        if (pagerAdapter != null) {
            // Same rule as in sleepObserver: the larger span, or the old value when both are 0.
            totalDays = (walkDayCount == 0 && sleepDayCount == 0) ? totalDays : (walkDayCount >= sleepDayCount) ? walkDayCount : sleepDayCount;
            try {
                if (viewPager != null) {
                    int temp_total_days = sleepDayCount < walkDayCount ? walkDayCount : sleepDayCount;
                    // Waits until every day of the longer span has an entry, so partial arrivals
                    // do not move the pager.
                    if (temp_total_days == walkDataList.size()) {
                        pagerAdapter.notifyDataSetChanged();

                        // move to today; the pageChangeListener updates the rest
                        viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);

                        // Posts to the UI thread and labels the last day of the longer list.
                        updateDateLabel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the pages and returns to the same index, so the visible position survives the
     * refresh.
     */
    @Subscribe
    public void OnItemMoved(ItemMoved event) {
        int currentPosition = viewPager.getCurrentItem();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, true);
        }
    }

    /**
     * One SleepDay per sleep window loaded in month mode; contains and indexOf rely on
     * SleepDay.equals, so an existing entry is replaced only when equals treats the two as the
     * same day.
     */
    ArrayList<SleepDay> monthSummaryList = new ArrayList<>();

    /**
     * Receives windows requested by loadDayData in month mode; each non-empty delivery upserts one
     * SleepDay and republishes the whole list through setSleepRecords.
     */
    Observer<List<SleepMinuteData>> monthSummaryObserver = new Observer<List<SleepMinuteData>>() {
        @Override
        public void onChanged(@Nullable List<SleepMinuteData> sleepMinuteEntries) {
            if (!(sleepMinuteEntries == null || sleepMinuteEntries.isEmpty())) {
                SleepDay sleepDay = new SleepDay();
                // The window ends on the morning of the sleep day, so its last hour carries the day.
                sleepDay.setDate(sleepMinuteEntries.get(sleepMinuteEntries.size() - 1).getDate());
                sleepDay.setSegments(sleepMinuteEntries);
                if (!monthSummaryList.contains(sleepDay)) {
                    monthSummaryList.add(sleepDay);
                } else {
                    monthSummaryList.set(monthSummaryList.indexOf(sleepDay), sleepDay);
                }
                ViewModelProviders.of(activity).get(DashboardViewModel.class).setSleepRecords(monthSummaryList);
            }
        }
    };

    /**
     * Binds views, chooses between the first-run empty state and the scroll content, prepares the
     * web banner, and attaches the pager to the shared adapter, opening on its last page.
     */
    private void initViews(View view) {
        emptyStateLayout = view.findViewById(R.id.emptyViewLayout);
        scrollView = view.findViewById(R.id.scrollView);
        Button getStartedBtn = view.findViewById(R.id.getStartedBtn);
        // Clears the first-run flag, so later view creations go straight to the content.
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.setUserLandDashboardFirstTime(activity, false);
                scrollView.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
            }
        });

        if (Prefs.isUserLandDashboardFirstTime(activity)) {
            scrollView.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
        }

        webView = view.findViewById(R.id.web_view_for_walk);
        webLoadingImage = view.findViewById(R.id.loadingImageView);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Returns false so the WebView still handles every event; only a move also stops the
        // parent from intercepting.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    // Disallow ScrollView to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        loadWebContent();

        dateText = view.findViewById(R.id.dateTextView);

        todayButton = view.findViewById(R.id.todayButton);
        // Besides jumping to the last page, it turns swiping back on in the pager and in
        // SwipeVibrateCallback.
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
                    enablePageSwipe();
                    SwipeVibrateCallback.swipeEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Checked before the pager is attached, using whatever totalDays holds from earlier data.
        if (totalDays == 0) {
            dateText.setText("No Data");
        }

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (pagerAdapter.getCount() > 0)
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
        try {
            // A new pager already sits at position 0, so setCurrentItem(0) would not call
            // onPageSelected; with a single page it is called directly.
            if (pagerAdapter.getCount() == 1) {
                pageChangeListener.onPageSelected(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the banner HTML stored in preferences into the WebView. It does nothing until
     * initViews has assigned webView, or while the activity is missing or finishing. The loading
     * image shows until onPageFinished; when the stored HTML is null or empty nothing loads and
     * the image stays visible.
     */
    public void loadWebContent() {
        if (activity != null && !activity.isFinishing()) {
            if (webView != null) {
                if (webLoadingImage != null) {
                    webLoadingImage.setVisibility(View.VISIBLE);
                }
                String htmlString = Prefs.getDashboardBannerResponse(activity);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                // Replaces any client set by an earlier call; link navigation is kept inside this
                // WebView by loading the URL here and returning true.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        LogUtil.log(TAG, "onPageFinished");
                        if (webLoadingImage != null) {
                            webLoadingImage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        LogUtil.log(TAG, "onReceivedError");
                        // On a resource error the loading image is shown again.
                        webLoadingImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        LogUtil.log(TAG, "onReceivedHttpError");
                        webLoadingImage.setVisibility(View.VISIBLE);
                    }
                });
                if (htmlString != null && !htmlString.isEmpty()) {
                    String mimeType = "text/html";
                    String encoding = "UTF-8";
                    // Loaded with an empty base URL and an empty history URL, as UTF-8 HTML.
                    webView.loadDataWithBaseURL("", htmlString, mimeType, encoding, "");
                }
            }

        }
    }

    /**
     * Runs on the UI thread and only while a pager exists. With the watch idle it labels the last
     * day of the longer list: the walk list if it is strictly longer, otherwise the sleep list.
     * The label becomes "d MMM yyyy", then "Today" or "Yesterday" when it applies, and
     * selectedDate is updated. Otherwise it shows the syncing text.
     */
    public void updateDateLabel() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        if (activity.isWatchIdle) {
                            try {
                                ArrayList<FitnessDataModel> getFitnessList = ViewModelProviders.of(activity).get(DashboardViewModel.class).getFitnessData();
                                ArrayList<FitnessDataModel> getFitnessHistoryList = ViewModelProviders.of(activity).get(DashboardViewModel.class).getFitnessHistory();
                                // With both lists empty, the label shows the no-data string and
                                // selectedDate is left as it was.
                                if (AppUtils.isEmptyList(getFitnessList) && AppUtils.isEmptyList(getFitnessHistoryList)) {
                                    dateText.setText(getResources().getString(R.string.no_data));
                                    return;
                                }

                                // Index of the walk list's last entry; when that list is empty it
                                // falls back to the sleep list's last index.
                                int calendar_pos = getFitnessList.size() - 1;

                                if (calendar_pos == -1) {
                                    calendar_pos = getFitnessHistoryList.size() - 1;
                                }
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                if (getFitnessList.size() > getFitnessHistoryList.size()) {
                                    try {
                                        Date d1 = dateFormat.parse(getFitnessList.get(calendar_pos).getDate());
                                        calendar.setTimeInMillis(d1.getTime());
                                    } catch (ParseException | IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        Date d1 = dateFormat.parse(getFitnessHistoryList.get(getFitnessHistoryList.size() - 1).getDate());
                                        calendar.setTimeInMillis(d1.getTime());
                                    } catch (ParseException | IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }

                                dateText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + " " +
                                        monthFormat.format(calendar.getTime()) + " " + yearFormat.format(calendar.getTime()));
                                String month, day;
                                calendar.get(Calendar.DAY_OF_MONTH);
                                // Calendar.MONTH is zero-based: March gives 2, plus 1 is 3, padded
                                // to "03"; day 5 becomes "05".
                                month = (calendar.get(Calendar.MONTH) + 1 <= 9) ? "0" + (calendar.get(Calendar.MONTH) + 1) : "" + (calendar.get(Calendar.MONTH) + 1);
                                day = (calendar.get(Calendar.DAY_OF_MONTH) <= 9) ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : "" + calendar.get(Calendar.DAY_OF_MONTH);

                                // Zero-padded yyyy-MM-dd, the same format that loadDayData and
                                // pageIndexMap use.
                                selectedDate = (calendar.get(Calendar.YEAR) + "-" + month + "-" + day);

                                if (AppUtils.isToday(calendar.getTimeInMillis())) {
                                    dateText.setText("Today");
                                }
                                if (AppUtils.isYesterday(calendar.getTimeInMillis())) {
                                    dateText.setText("Yesterday");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (dateText != null) {
                                    dateText.setText("Today");
                                }
                            }
                        } else {
                            // Not idle: the date label shows the lowercased syncing state followed
                            // by "..." instead.
                            showConnectionState(ConnectionState.SYNCING.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Mode value for loadDayData that routes the window to stepsSummaryObserver; any other value
     * routes it to monthSummaryObserver.
     */
    private static final int SINGLE_DAY = 0;
    private LiveData<List<SleepMinuteData>> daySummaryLiveData;

    /**
     * Builds a sleep window for the date in tag: the start is the day one day earlier at 12:00:00,
     * the end is tag's day at 11:00:00, both zero-padded yyyy-MM-dd. It uses a local Calendar, so
     * the shared field behind the date label is not touched. A tag that does not parse starts no
     * query.
     */
    private void loadDayData(String tag, int mode) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(tag);
            calendar.setTime(date);
            calendar.setTime(FitnessUtils.dateDaysAgoFromCalendar(1, calendar));
            int date1 = calendar.get(Calendar.DAY_OF_MONTH);
            int realDate = calendar.get(Calendar.MONTH) + 1;
            String tDate, rDate;
            tDate = (date1 <= 9) ? "0" + date1 : "" + date1;
            rDate = (realDate <= 9) ? "0" + realDate : "" + realDate;
            // For day D with FitnessUtils returning the day before, this is the start string for
            // D-1; for example, day 1 of a month rolls back into the previous month.
            String segmentStart = (calendar.get(Calendar.YEAR) + "-" + rDate + "-" + tDate);

            calendar.setTime(date);

            date1 = calendar.get(Calendar.DAY_OF_MONTH);
            realDate = calendar.get(Calendar.MONTH) + 1;
            tDate = (date1 <= 9) ? "0" + date1 : "" + date1;
            rDate = (realDate <= 9) ? "0" + realDate : "" + realDate;
            String segmentEnd = (calendar.get(Calendar.YEAR) + "-" + rDate + "-" + tDate);
            // Any latest sleep session from FitnessRepository is reset before a new window is
            // queried.
            if (FitnessRepository.getLatestSleepSession(getActivity()) != null) {
                FitnessRepository.getLatestSleepSession(getActivity()).reset();
            }

            // the sleep window runs from noon of the previous day to 11:00 of the given day
            if (sleepViewModel != null) {
                if (mode == SINGLE_DAY) {
                    // Each call moves the observer to the new day's data, with the activity as
                    // lifecycle owner. The observer therefore outlives this fragment's view, up to
                    // the activity's lifecycle.
                    if (daySummaryLiveData != null) {
                        daySummaryLiveData.removeObserver(stepsSummaryObserver);
                    }
                    daySummaryLiveData = sleepViewModel.getSleepsBetween(segmentStart + " " + "12:00:00", segmentEnd + " " + "11:00:00");
                    daySummaryLiveData.observe(activity, stepsSummaryObserver);
                } else {
                    // Month mode attaches a new registration on each call and keeps no reference
                    // to it, so several windows can feed monthSummaryObserver at once.
                    sleepViewModel.getSleepsBetween(segmentStart + " " + "12:00:00", segmentEnd + " " + "11:00:00").observe(activity, monthSummaryObserver);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DashboardActivity; any other context makes the cast throw
        // ClassCastException.
        activity = (DashboardActivity) context;
    }

    private WebView webView;

    /**
     * Maps the page position into the longer list (walk if strictly longer, otherwise sleep), so
     * both lists must stay sorted and padded to line up with pages. It then updates the label and
     * selectedDate, shows the today button everywhere but the last page, records date to index in
     * pageIndexMap, and loads that day's sleep window.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            currentPage = position;
            if (activity.isWatchIdle) {
                ArrayList<FitnessDataModel> getFitnessList = ViewModelProviders.of(activity).get(DashboardViewModel.class).getFitnessData();
                ArrayList<FitnessDataModel> getFitnessHistoryList = ViewModelProviders.of(activity).get(DashboardViewModel.class).getFitnessHistory();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


                try {
                    if (getFitnessList.size() > getFitnessHistoryList.size()) {
                        try {
                            Date d1 = dateFormat.parse(getFitnessList.get(position).getDate());
                            calendar.setTimeInMillis(d1.getTime());
                        } catch (ParseException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Both lists empty: the calendar keeps its previous date and the label
                            // repeats it.
                            if (!getFitnessHistoryList.isEmpty()) {
                                Date d1 = dateFormat.parse(getFitnessHistoryList.get(position).getDate());
                                calendar.setTimeInMillis(d1.getTime());
                            }
                        } catch (ParseException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    dateText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + " " +
                            monthFormat.format(calendar.getTime()) + " " + yearFormat.format(calendar.getTime()));
                    String month, day;
                    calendar.get(Calendar.DAY_OF_MONTH);
                    month = (calendar.get(Calendar.MONTH) + 1 <= 9) ? "0" + (calendar.get(Calendar.MONTH) + 1) : "" + (calendar.get(Calendar.MONTH) + 1);
                    day = (calendar.get(Calendar.DAY_OF_MONTH) <= 9) ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : "" + calendar.get(Calendar.DAY_OF_MONTH);

                    selectedDate = (calendar.get(Calendar.YEAR) + "-" + month + "-" + day);

                    if (AppUtils.isToday(calendar.getTimeInMillis())) {
                        dateText.setText("Today");
                    }
                    if (AppUtils.isYesterday(calendar.getTimeInMillis())) {
                        dateText.setText("Yesterday");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dateText != null) {
                        dateText.setText("Today");
                    }
                }

            } else {
                showConnectionState(ConnectionState.SYNCING.toString());
            }
            if (position != pagerAdapter.getCount() - 1) {
                todayButton.setVisibility(View.VISIBLE);
            } else {
                todayButton.setVisibility(View.GONE);
            }
            // selectedDate only changes when the watch is idle, so without that this records the
            // previous date, or null, against the new index.
            pageIndexMap.put(getSelectedDate(), currentPage);
            loadDayData(getSelectedDate(), SINGLE_DAY);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Date string to the pager index last shown for it; entries are overwritten and never removed.
     */
    HashMap<String, Integer> pageIndexMap = new HashMap<>();

    public boolean isOnLastPage() {
        if (viewPager == null || pagerAdapter == null) {
            return false;
        }
        // With an empty adapter this compares against -1 and so returns false.
        return viewPager.getCurrentItem() == (pagerAdapter.getCount() - 1);
    }

    public void goToLastPage() {
        try {
            if (viewPager != null && pagerAdapter != null) {
                // The catch covers exceptions raised by the pager while the adapter's contents
                // change.
                viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "Trying to catch 'The application's PagerAdapter changed the adapter's contents' ... exception");
            e.printStackTrace();
        }
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * Static and null until a page is selected or the label is computed with the watch idle;
     * loadDayData parses it when a page is selected.
     */
    public static String selectedDate;

    /**
     * Same refresh-and-keep-position step as OnItemMoved, run after a step-goal change.
     */
    @Subscribe
    public void onStepsTargetChanged(StepsGoalUpdated event) {
        int currentPosition = viewPager.getCurrentItem();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition, true);
    }

    /**
     * CONNECTING and SYNCING, matched case-insensitively, show the lowercased state with "...";
     * any other state recomputes the date label. updateDateLabel only calls back with SYNCING, so
     * the two methods do not recurse.
     */
    public void showConnectionState(String state) {
        if (dateText != null) {
            CharSequence dateTextString = dateText.getText();
            LogUtil.log(TAG, "Connection State ==== " + state);
            if (state.equalsIgnoreCase(ConnectionState.CONNECTING.toString())) {
                dateTextString = state.toLowerCase() + "...";
                dateText.setText(dateTextString);
            } else if (state.equalsIgnoreCase(ConnectionState.SYNCING.toString())) {
                dateTextString = state.toLowerCase() + "...";
                dateText.setText(dateTextString);
            } else {
                updateDateLabel();
            }
        }
    }

    /**
     * Does nothing before initViews has assigned viewPager.
     */
    public static void disablePageSwipe() {
        if (viewPager != null) {
            viewPager.setPageSwipeEnabled(false);
        }
    }

    public static void enablePageSwipe() {
        if (viewPager != null) {
            viewPager.setPageSwipeEnabled(true);
        }
    }

    /**
     * Receives the single-day window from loadDayData. Non-empty data goes to setActivityRecords,
     * and for the SS01 device model the fragment on the current page also re-reads and pushes its
     * data when the adapter returns one.
     */
    Observer<List<SleepMinuteData>> stepsSummaryObserver = new Observer<List<SleepMinuteData>>() {
        @Override
        public void onChanged(@Nullable List<SleepMinuteData> sleepMinuteEntries) {
            if (!(sleepMinuteEntries == null || sleepMinuteEntries.isEmpty())) {
                ViewModelProviders.of(activity).get(DashboardViewModel.class).setActivityRecords(sleepMinuteEntries);
                if (AppPreferences.getInstance(activity).getSelectedDeviceModel() == DeviceModel.SS01 && pagerAdapter != null && viewPager != null
                        && pagerAdapter.getFragment(viewPager.getCurrentItem()) != null) {
                    pagerAdapter.getFragment(viewPager.getCurrentItem()).refreshData();
                    pagerAdapter.getFragment(viewPager.getCurrentItem()).pushToAdapter();
                }
            }
        }
    };
}
