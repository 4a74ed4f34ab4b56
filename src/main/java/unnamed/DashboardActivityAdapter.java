/*
 * Supplies the dashboard's RecyclerView with one card per DashboardUserActivityModel, choosing a
 * walk, buddies or shared vertical layout from the item's activity type and filling it in
 * bindCard. After an onboarding check, a tap opens or closes a card's chart panel. Two position
 * fields track the open card: one for the walk card and one for all other cards, and opening one
 * kind closes the other before the list scrolls to the tapped card. Tab buttons inside an open
 * card hand its chart views to SleepChartBuilder and log a tap event through AppUtils. Drag
 * progress arrives through onProgress, which swaps list entries and writes each card type's new
 * slot to AppPreferences; cardTypeAt reads those slots back to pick icons. The static
 * SwipeVibrateCallback.swipeEnabled flag is cleared when a card opens and set again when a tap
 * closes it, and at the end of each bind it decides whether WalkDashboardFragment page swiping is
 * on.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.android.titanconnected.model.DashboardUserActivityModel;
import com.renvaria.android.titanconnected.ui.activities.DashboardActivity;
import com.renvaria.android.titanconnected.ui.activities.FitnessBuddiesActivity;
import com.renvaria.android.titanconnected.ui.customview.CircularProgressBar;
import com.renvaria.android.titanconnected.ui.customview.CircularProgressBarTrackBackground;
import com.renvaria.android.titanconnected.ui.dashboard.viewmodel.DashboardViewModel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.content.ContextCompat;

/**
 * This Class provides all the image and textview which is placed in vertical layout and also take
 * care of click on each item of that vertical list.
 */


public class DashboardActivityAdapter extends RecyclerView.Adapter implements ProgressListener {

    public static final String TAG = "ajg";
    private final DashboardActivity activity;
    /**
     * Per-FitnessType slot store shared by onProgress, which writes each type's new position after
     * a swap, and cardTypeAt, which scans it to find which type owns a position; the two must stay
     * in step for icons to follow the dragged order.
     */
    AppPreferences cardOrderStore;
    /**
     * Same list object the constructor received, so the caller and the adapter see the same
     * entries; setItems and onProgress change it in place instead of replacing it.
     */
    private ArrayList<DashboardUserActivityModel> items;
    /**
     * Adapter position of the open walk card, or -1 when none is open; bindCard compares each
     * holder's position against it to show or hide walkDetailPanel, and the non-walk tap handler
     * resets it to -1.
     */
    private int walkExpandedPosition = -1;
    /**
     * Adapter position of the open non-walk card, or -1; the walk tap handler resets it, so after
     * any tap that passes the onboarding check at most one of the two fields holds a position.
     */
    private int otherExpandedPosition = -1;
    /**
     * Application context taken from the activity; used for resources, colors, Prefs reads and the
     * FitnessBuddiesActivity intent, while startActivity itself goes through activity.
     */
    private final Context context;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built the
     * adapter; onComplete uses it to delay postItemMoved.
     */
    Handler handler = new Handler();
    private float scrollOffset =  0.0f;
    private int lastPosition = -1;
    /**
     * Owning fragment: it supplies the RecyclerView to scroll, the hosting activity for the
     * onboarding check and the view model, and postItemMoved after a drag ends.
     */
    DashboardFragment callback;

    /**
     * Every holder comes from createCardViewHolder, so the cast to CardViewHolder holds for all
     * positions.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

/**
 * Keeps the caller's list without copying it and builds cardOrderStore from the activity, so
 * cardTypeAt can read the saved card order from the first bind on.
 */
public DashboardActivityAdapter(ArrayList<DashboardUserActivityModel> modelList, DashboardActivity activity, DashboardFragment callback) {
        this.items = modelList;
    context = activity.getApplicationContext();
    this.activity = activity;
    cardOrderStore = AppPreferences.getInstance(this.activity);
    this.callback = callback;
}

    /**
     * Replaces the contents by clearing and then copying, so the list object shared with the
     * caller stays the same. No change notification is sent here; the caller has to notify the
     * adapter before the list redraws. Passing the adapter's own list would empty it at clear()
     * before addAll copies anything.
     */
    void setItems(ArrayList<DashboardUserActivityModel> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * The viewType from getItemViewType picks the layout: Walk gets card_open_walk, FitnessBuddies
     * gets card_open_buddies, and every other value, including No_Data_Available and the -2
     * fallback, gets card_open_vertical. The same viewType goes to CardViewHolder so it looks up
     * the ids of that layout, and RecyclerView only reuses a holder for positions of the viewType
     * it was created with.
     */
    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FitnessType.Walk.ordinal()) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_open_walk, parent, false), viewType);
        } else if (viewType == FitnessType.FitnessBuddies.ordinal()) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_open_buddies, parent, false), viewType);
        } else {
            return new CardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_open_vertical, parent, false), viewType);
        }
    }

    /**
     * FitnessType.valueOf needs the stored activity type to match a constant name exactly, case
     * included, and throws IllegalArgumentException otherwise; it runs before the data check, so
     * even an item without data needs a valid name. Every item without data gets No_Data_Available
     * and thus the vertical layout, so a walk item without data never gets the walk layout.
     * Constants outside the six cases return -2.
     */
    @Override
    public int getItemViewType(int position) {
        FitnessType type = FitnessType.valueOf(items.get(position).getActivityType());
        if (!items.get(position).isDataAvailable())
            return FitnessType.No_Data_Available.ordinal();
        switch (type){
            case Walk:
                return FitnessType.Walk.ordinal();
            case Distance:
                return FitnessType.Distance.ordinal();
            case Calories:
                return FitnessType.Calories.ordinal();
            case Pace:
                return FitnessType.Pace.ordinal();
            case Sleep:
                return FitnessType.Sleep.ordinal();
            case FitnessBuddies:
                return FitnessType.FitnessBuddies.ordinal();
        }
        return -2;
    }

    // TODO: Need to optimize if loop and create function for repeatable part
    public void bindCard(final CardViewHolder holder, final int position) {
                // bindCard fills a card in stages: a type-specific block, then subtitle and badge
                // overrides for FitnessBuddies, Sleep and Calories, then the page-swipe switch.
                // Items without data always arrive with the vertical layout, so titleText,
                // valueText, chartPanel and subtitleText exist here; valueText turns INVISIBLE and
                // keeps its space, while the chart panel and subtitle leave the layout. The icon
                // comes from iconResourceFor, that is from the saved card order at this position.
                if (!items.get(position).isDataAvailable()) {
                    holder.iconView.setImageResource(iconResourceFor(position));
                    holder.titleText.setText(context.getResources().getString(R.string.open_card_no_data_text));
                    holder.titleText.setTextSize(18);
                    holder.valueText.setVisibility(View.INVISIBLE);
                    holder.chartPanel.setVisibility(View.GONE);
                    holder.subtitleText.setVisibility(View.GONE);
                } else {
                    // A walk item with data always has the walk layout, where the step ring views
                    // exist and titleText, valueText and subtitleText are null, so this branch
                    // touches only walk views.
                    if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Walk.toString())) {
                        // The track ring is always drawn full as the background circle, and
                        // stepProgressBar draws the step share over it.
                        holder.stepTrackBar.setProgress(100);
                        holder.stepTrackBar.setProgressColor(ContextCompat.getColor(context, R.color.open_walk_progress_background));
                        holder.stepProgressBar.setAnimated(true);
                        holder.stepProgressBar.setProgressColor(context.getResources().getColor(R.color.open_walk_progress));
                        holder.stepProgressBar.setAnimated(true);
                        // An empty stored goal falls back to 10000; a non-numeric one makes
                        // Integer.valueOf throw NumberFormatException, and a stored 0 would make
                        // the division below throw ArithmeticException. An empty count is shown as
                        // 0 steps.
                        int stepGoal = Integer.valueOf(Prefs.getStepGoal(context).isEmpty() ? "10000" : Prefs.getStepGoal(context));
                        int steps = AppUtils.isEmptyString(items.get(holder.getAdapterPosition()).getCount()) ? 0 : Integer.valueOf(items.get(holder.getAdapterPosition()).getCount());
                        // Integer percent of the goal, truncated: 7,450 steps against 10,000 gives
                        // 745000 / 10000 = 74. Past 100 one lap is subtracted, so 13,000 steps
                        // gives 130 and the ring shows 30 in the trophy colors; 25,000 gives 250,
                        // which stays at 150 after the single subtraction.
                        int prog = steps * 100 / stepGoal;
                        if (prog > 100)
                            prog = prog - 100;
                        holder.stepProgressBar.setProgress(prog);
                        // Both branches set all three colors because holders are recycled: a
                        // holder last bound to a card past its goal would otherwise keep the
                        // trophy colors.
                        if (steps >= stepGoal) {
                            holder.stepProgressBar.setProgressColor(context.getResources().getColor(R.color.open_walk_trophy));
                            holder.stepTrackBar.setProgressColor(context.getResources().getColor(R.color.open_walk_progress));
                            holder.stepValueText.setTextColor(context.getResources().getColor(R.color.open_walk_trophy));
                        } else {
                            holder.stepProgressBar.setProgressColor(context.getResources().getColor(R.color.open_walk_progress));
                            holder.stepTrackBar.setProgressColor(context.getResources().getColor(R.color.open_walk_progress_background));
                            holder.stepValueText.setTextColor(context.getResources().getColor(2131099771));
                        }
                        holder.stepValueText.setText(String.valueOf(steps));
                        holder.stepGoalText.setText(" " + String.valueOf(stepGoal) + " ");
                        // Switches the open walk card to its monthly chart: month tab white with
                        // its indicator shown, days tab gray, then SleepChartBuilder redraws
                        // lineChart and a tap event is logged. These listeners are attached again
                        // on every bind, so each captures the current holder and reads its state
                        // only when clicked.
                        holder.monthButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.monthIndicator.setVisibility(View.VISIBLE);
                                holder.monthIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.daysIndicator.setVisibility(View.GONE);
                                SleepChartBuilder.setupWalkMonthlyChart(activity, holder.lineChart);

                                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                        .setScreenName(ScreenName.step_count_card.toString())
                                        .setUiElementName(ButtonName.month_button.toString())
                                        .setDescription(UiAction.expand_step_month_graph.toString()));
                            }
                        });
                        // Mirror of the month button: days tab highlighted, month indicator
                        // hidden, daily walk chart drawn into lineChart. This is also the state
                        // bindCard gives a walk card when it is first shown open.
                        holder.daysButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.monthIndicator.setVisibility(View.GONE);
                                holder.daysIndicator.setVisibility(View.VISIBLE);
                                holder.daysIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                SleepChartBuilder.setupWalkDailyChart((FragmentActivity) activity, holder.lineChart);

                                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                        .setScreenName(ScreenName.step_count_card.toString())
                                        .setUiElementName(ButtonName.days_button.toString())
                                        .setDescription(UiAction.expand_step_days_graph.toString()));
                            }
                        });
                        // The handler reads holder.getAdapterPosition() at tap time, not the bound
                        // position, so it still targets the right card after a drag has moved it.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Outside the edit-card onboarding state, a tap on the card calls
                                // showEditCardOnboarding on the DashboardActivity and nothing expands.
                                // Cards expand only while that onboarding flag is set, or when the
                                // fragment's activity is not a DashboardActivity.
                                if( callback.getActivity() instanceof DashboardActivity && !AppPreferences.getInstance(callback.getActivity()).isEditCardOnboardingState()){
                                    ((DashboardActivity)callback.getActivity()).showEditCardOnboarding();
                                }else {
                                    // notifyItemChanged only schedules a rebind for a later layout
                                    // pass, which runs after this handler returns, so the field
                                    // values left at the end of the handler decide what the old
                                    // card draws. Here the previously open walk card is queued for
                                    // a rebind, and the toggle below decides whether it stays
                                    // open.
                                    if (walkExpandedPosition >= 0) {
                                        int temp = walkExpandedPosition;
                                        notifyItemChanged(temp);
                                    }
                                    // Toggle: a tap on a card that is not the open one makes it
                                    // the open one and turns page swiping off; a tap on the open
                                    // card stores -1 and turns swiping back on. Example: walk card
                                    // at 0 open and tapped again: position 0 was already queued
                                    // above, the field becomes -1, and the rebind hides
                                    // walkDetailPanel.
                                    if (walkExpandedPosition != holder.getAdapterPosition()) {
                                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                                .setScreenName(ScreenName.user_home_dashboard.toString())
                                                .setUiElementName(ButtonName.step_count_card.toString())
                                                .setDescription(UiAction.expand_step_count_card.toString()));

                                        walkExpandedPosition = holder.getAdapterPosition();
                                        notifyItemChanged(walkExpandedPosition);
                                        SwipeVibrateCallback.swipeEnabled = false;
                                    } else {
                                        walkExpandedPosition = -1;
                                        SwipeVibrateCallback.swipeEnabled = true;
                                    }
                                    // Closes any open non-walk card so only one panel is open. The
                                    // field is cleared before the notify so the rebind of that
                                    // position sees -1 and hides chartPanel.
                                    if (otherExpandedPosition >= 0) {
                                        int temp = otherExpandedPosition;
                                        otherExpandedPosition = -1;
                                        notifyItemChanged(temp);
                                    }

                                    // Posted so the scroll runs on a later turn of the main
                                    // message queue instead of inside the click. The position is
                                    // read when the runnable runs; an IllegalArgumentException
                                    // from the scroll is printed and dropped so the tap does not
                                    // crash.
                                    callback.recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                callback.recyclerView.smoothScrollToPosition(holder.getAdapterPosition());
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // An open walk card always starts on the daily chart with the days tab
                        // highlighted, whatever tab was chosen before the rebind; a closed one
                        // removes walkDetailPanel from layout.
                        if (holder.getAdapterPosition() == walkExpandedPosition) {
                            holder.walkDetailPanel.setVisibility(View.VISIBLE);
                            SleepChartBuilder.setupWalkDailyChart((FragmentActivity) activity, (LineChart) holder.lineChart);
                            holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                            holder.monthIndicator.setVisibility(View.GONE);
                            holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                            holder.daysIndicator.setVisibility(View.VISIBLE);
                        } else {
                            holder.walkDetailPanel.setVisibility(View.GONE);
                        }
                    } else {
                        // All other types share the vertical layout, except FitnessBuddies which
                        // has its own. Distance and Sleep start with the bar chart visible, the
                        // others with the line chart; for Sleep the next block swaps barChart for
                        // sleepBarChart.
                        if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Distance.toString())
                                || items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Sleep.toString())) {
                            holder.barChart.setVisibility(View.VISIBLE);
                            holder.lineChart.setVisibility(View.GONE);
                        } else {
                            holder.barChart.setVisibility(View.GONE);
                            holder.lineChart.setVisibility(View.VISIBLE);
                        }
                        // Sleep shows neither month nor days as selected and brings up the
                        // last-night button, detail label and sleep panel. The two summary rows
                        // are null-checked because findViewById returns null for an id the
                        // inflated layout lacks. Both branches set every view because one vertical
                        // holder may be rebound from a Sleep card to a Distance, Calories or Pace
                        // card.
                        if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Sleep.toString())) {
                            holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                            holder.monthIndicator.setVisibility(View.GONE);
                            holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                            holder.daysIndicator.setVisibility(View.GONE);
                            holder.lastNightButton.setVisibility(View.VISIBLE);
                            holder.sleepDetailLabel.setVisibility(View.VISIBLE);
                            holder.sleepChartPanel.setVisibility(View.VISIBLE);
                            holder.barChart.setVisibility(View.GONE);
                            holder.sleepBarChart.setVisibility(View.VISIBLE);
                            if (holder.sleepSummaryRow != null) {
                                holder.sleepSummaryRow.setVisibility(View.VISIBLE);
                            }
                            if (holder.sleepDetailRow != null) {
                                holder.sleepDetailRow.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Non-sleep cards default to the days tab and hide the sleep-only
                            // views; the summary row becomes INVISIBLE and keeps its space, while
                            // the detail row is shown.
                            holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                            holder.monthIndicator.setVisibility(View.GONE);
                            holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                            holder.daysIndicator.setVisibility(View.VISIBLE);
                            holder.lastNightButton.setVisibility(View.GONE);
                            holder.sleepDetailLabel.setVisibility(View.GONE);
                            holder.sleepChartPanel.setVisibility(View.GONE);
                            if (holder.sleepSummaryRow != null) {
                                holder.sleepSummaryRow.setVisibility(View.INVISIBLE);
                            }
                            if (holder.sleepDetailRow != null) {
                                holder.sleepDetailRow.setVisibility(View.VISIBLE);
                            }
                        }

                        // iconView is set twice and the second call, from iconResourceFor, wins,
                        // so the icon follows the saved card order for this position rather than
                        // getImageResourceId. The subtitle gets the raw activity type here and is
                        // replaced further down for FitnessBuddies, Sleep and Calories.
                        holder.iconView.setImageResource(items.get(holder.getAdapterPosition()).getImageResourceId());
                        holder.titleText.setText(items.get(holder.getAdapterPosition()).getCount());
                        holder.valueText.setText(items.get(holder.getAdapterPosition()).getUnit());
                        holder.subtitleText.setText(items.get(holder.getAdapterPosition()).getActivityType());
                        holder.iconView.setImageResource(iconResourceFor(position));
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.titleText.setTextSize(20);
                        // Month tab for vertical cards: the tab colors are reset first, then the
                        // card's type, read at click time, picks which chart is visible and which
                        // SleepChartBuilder month method fills it, and each type logs its own
                        // event. Sleep also hides its bed, wake, quality, efficiency, summary and
                        // no-data views and passes the whole holder, since the builder fills the
                        // sleep detail fields. Cards of any other type only change the tab colors.
                        holder.monthButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.monthIndicator.setVisibility(View.VISIBLE);
                                holder.monthIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.daysIndicator.setVisibility(View.GONE);
                                holder.lastNightLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.lastNightIndicator.setVisibility(View.GONE);
                                if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Distance.toString())) {
                                    holder.sleepBarChart.setVisibility(View.GONE);
                                    holder.barChart.setVisibility(View.VISIBLE);
                                    holder.lineChart.setVisibility(View.GONE);
                                    SleepChartBuilder.setupDistanceMonthlyChart((FragmentActivity) activity, holder.barChart);
                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.distance_travelled_card.toString())
                                            .setUiElementName(ButtonName.month_button.toString())
                                            .setDescription(UiAction.expand_distance_month_graph.toString()));
                                } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Pace.toString())) {
                                    holder.sleepBarChart.setVisibility(View.GONE);
                                    holder.barChart.setVisibility(View.GONE);
                                    holder.lineChart.setVisibility(View.VISIBLE);
                                    SleepChartBuilder.setupPaceMonthlyChart(activity, holder.lineChart);

                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.pace_card.toString())
                                            .setUiElementName(ButtonName.month_button.toString())
                                            .setDescription(UiAction.expand_pace_month_graph.toString()));
                                } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Calories.toString())) {
                                    holder.sleepBarChart.setVisibility(View.GONE);
                                    holder.barChart.setVisibility(View.GONE);
                                    holder.lineChart.setVisibility(View.VISIBLE);
                                    SleepChartBuilder.setupCaloriesMonthlyChart(activity, holder.lineChart);

                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.calory_burnt_card.toString())
                                            .setUiElementName(ButtonName.month_button.toString())
                                            .setDescription(UiAction.expand_calory_month_graph.toString()));
                                } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Sleep.toString())) {
                                    holder.sleepBarChart.setVisibility(View.GONE);
                                    holder.barChart.setVisibility(View.VISIBLE);
                                    holder.lineChart.setVisibility(View.GONE);
                                    holder.bedTimeText.setVisibility(View.GONE);
                                    holder.wakeTimeText.setVisibility(View.GONE);
                                    holder.sleepQualityText.setVisibility(View.GONE);
                                    holder.sleepEfficiencyText.setVisibility(View.GONE);
                                    holder.sleepSummaryPanel.setVisibility(View.GONE);
                                    holder.sleepNoDataText.setVisibility(View.GONE);
                                    SleepChartBuilder.setupSleepMonthlyChart(activity, holder);

                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.sleep_card.toString())
                                            .setUiElementName(ButtonName.month_button.toString())
                                            .setDescription(UiAction.expand_sleep_month_graph.toString()));
                                }
                            }
                        });
                        // Same structure as the month tab, with the daily builders and days-button
                        // events; these daily setups are also what bindCard draws when a Distance,
                        // Pace or Calories card is first shown open.
                        holder.daysButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.monthIndicator.setVisibility(View.GONE);
                                holder.daysIndicator.setVisibility(View.VISIBLE);
                                holder.daysIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.lastNightLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.lastNightIndicator.setVisibility(View.GONE);
                                if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Distance.toString())) {
                                    holder.sleepBarChart.setVisibility(View.GONE);
                                    holder.barChart.setVisibility(View.VISIBLE);
                                    holder.lineChart.setVisibility(View.GONE);
                                    SleepChartBuilder.setupDistanceDailyChart(activity, holder.barChart);

                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.distance_travelled_card.toString())
                                            .setUiElementName(ButtonName.days_button.toString())
                                            .setDescription(UiAction.expand_distance_days_graph.toString()));
                                } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Pace.toString())) {
                                    holder.sleepBarChart.setVisibility(View.GONE);
                                    holder.barChart.setVisibility(View.GONE);
                                    holder.lineChart.setVisibility(View.VISIBLE);
                                    SleepChartBuilder.setupPaceDailyChart(activity, holder.lineChart);

                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.pace_card.toString())
                                            .setUiElementName(ButtonName.days_button.toString())
                                            .setDescription(UiAction.expand_pace_days_graph.toString()));
                                } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Calories.toString())) {
                                    holder.sleepBarChart.setVisibility(View.GONE);
                                    holder.barChart.setVisibility(View.GONE);
                                    holder.lineChart.setVisibility(View.VISIBLE);
                                    SleepChartBuilder.setupCaloriesDailyChart(activity, holder.lineChart);

                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.calory_burnt_card.toString())
                                            .setUiElementName(ButtonName.days_button.toString())
                                            .setDescription(UiAction.expand_calory_days_graph.toString()));
                                } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Sleep.toString())) {
                                    holder.sleepBarChart.setVisibility(View.GONE);
                                    holder.barChart.setVisibility(View.VISIBLE);
                                    holder.lineChart.setVisibility(View.GONE);
                                    holder.bedTimeText.setVisibility(View.GONE);
                                    holder.wakeTimeText.setVisibility(View.GONE);
                                    holder.sleepQualityText.setVisibility(View.GONE);
                                    holder.sleepEfficiencyText.setVisibility(View.GONE);
                                    holder.sleepSummaryPanel.setVisibility(View.GONE);
                                    holder.sleepNoDataText.setVisibility(View.GONE);
                                    SleepChartBuilder.setupSleepDailyChart(activity, holder);
                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.sleep_card.toString())
                                            .setUiElementName(ButtonName.days_button.toString())
                                            .setDescription(UiAction.expand_sleep_days_graph.toString()));
                                }
                            }
                        });
                        // Last-night tab: shows sleepBarChart and hides both other charts. The
                        // records come from the DashboardViewModel scoped to the fragment's
                        // current activity, which ViewModelProviders returns as the same instance
                        // for that activity across calls; the cast throws ClassCastException if
                        // that activity is not a DashboardActivity. The builder then fills the bar
                        // and the holder's detail fields.
                        holder.lastNightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.monthIndicator.setVisibility(View.GONE);
                                holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.daysIndicator.setVisibility(View.GONE);
                                holder.lastNightLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.lastNightIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.lastNightIndicator.setVisibility(View.VISIBLE);
                                holder.sleepNoDataText.setVisibility(View.GONE);
                                holder.sleepBarChart.setVisibility(View.VISIBLE);
                                holder.barChart.setVisibility(View.GONE);
                                holder.lineChart.setVisibility(View.GONE);
                                DashboardViewModel viewModel = ViewModelProviders.of((DashboardActivity) callback.getActivity()).get(DashboardViewModel.class);
                                List<SleepMinuteData> sleepModels = viewModel.getActivityRecords(); //Get data from view model
                                SleepChartBuilder.showDailySleepBar(activity, holder.sleepBarChart, sleepModels, holder, 120);
                                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                        .setScreenName(ScreenName.sleep_card.toString())
                                        .setUiElementName(ButtonName.last_night_button.toString())
                                        .setDescription(UiAction.expand_sleep_last_night_graph.toString()));
                            }
                        });
                        // Same onboarding gate as the walk card. Past it, a FitnessBuddies card
                        // opens FitnessBuddiesActivity instead of opening a panel, and every other
                        // type toggles otherExpandedPosition the way the walk handler toggles
                        // walkExpandedPosition. Only Distance, Pace and Calories log an expand
                        // event, so opening a Sleep card logs nothing here.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if( callback.getActivity() instanceof DashboardActivity && !AppPreferences.getInstance(callback.getActivity()).isEditCardOnboardingState()){
                                    ((DashboardActivity)callback.getActivity()).showEditCardOnboarding();
                                }else {
                                    if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.FitnessBuddies.toString())) {
                                        Intent intent = new Intent(context, FitnessBuddiesActivity.class);
                                        activity.startActivity(intent);
                                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                                .setScreenName(ScreenName.user_home_dashboard.toString())
                                                .setUiElementName(ButtonName.fitness_buddies_button.toString())
                                                .setDescription(UiAction.open_fitness_buddies_screen.toString()));
                                    } else {
                                        if (otherExpandedPosition >= 0) {
                                            int temp = otherExpandedPosition;
                                            notifyItemChanged(temp);
                                        }
                                        // Example: Pace at 3 open, Calories at 4 tapped: 3 is
                                        // queued, the field becomes 4 and 4 is queued, so on the
                                        // next layout 3 hides chartPanel and 4 shows its daily
                                        // chart.
                                        if (otherExpandedPosition != holder.getAdapterPosition()) {
                                            otherExpandedPosition = holder.getAdapterPosition();
                                            notifyItemChanged(otherExpandedPosition);
                                            SwipeVibrateCallback.swipeEnabled = false;
                                            String activityType = items.get(holder.getAdapterPosition()).getActivityType();
                                            if (!activityType.equalsIgnoreCase(FitnessType.FitnessBuddies.toString())) {
                                                if (activityType.equalsIgnoreCase(FitnessType.Distance.toString())) {
                                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                                            .setScreenName(ScreenName.user_home_dashboard.toString())
                                                            .setUiElementName(ButtonName.distance_travelled_card.toString())
                                                            .setDescription(UiAction.expand_distance_travelled_card.toString()));
                                                } else if (activityType.equalsIgnoreCase(FitnessType.Pace.toString())) {
                                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                                            .setScreenName(ScreenName.user_home_dashboard.toString())
                                                            .setUiElementName(ButtonName.pace_card.toString())
                                                            .setDescription(UiAction.expand_pace_card.toString()));
                                                } else if (activityType.equalsIgnoreCase(FitnessType.Calories.toString())) {
                                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                                            .setScreenName(ScreenName.user_home_dashboard.toString())
                                                            .setUiElementName(ButtonName.calory_burnt_card.toString())
                                                            .setDescription(UiAction.expand_calory_burnt_card.toString()));
                                                }
                                            }
                                        } else {
                                            otherExpandedPosition = -1;
                                            SwipeVibrateCallback.swipeEnabled = true;
                                        }
                                        // Closing the walk card keeps at most one card open;
                                        // clearing the field before the notify makes its rebind
                                        // hide walkDetailPanel.
                                        if (walkExpandedPosition >= 0) {
                                            int temp = walkExpandedPosition;
                                            walkExpandedPosition = -1;
                                            notifyItemChanged(temp);
                                        }

                                        // Scroll posted the same way as in the walk handler, so it
                                        // runs after this click finishes.
                                        callback.recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    callback.recyclerView.smoothScrollToPosition(holder.getAdapterPosition());
                                                } catch (IllegalArgumentException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                }

                            }
                        });
                        // An open card always restarts on its default chart when rebound: the
                        // daily chart for Distance, Pace and Calories, and for Sleep the
                        // last-night bar with that tab highlighted and data from the view model,
                        // as in the last-night button. A tap on a FitnessBuddies card never sets
                        // otherExpandedPosition. Closed cards remove chartPanel from layout.
                        if (holder.getAdapterPosition() == otherExpandedPosition) {
                            holder.chartPanel.setVisibility(View.VISIBLE);
                            if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Distance.toString())) {
                                SleepChartBuilder.setupDistanceDailyChart(activity, holder.barChart);
                            } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Pace.toString())) {
                                SleepChartBuilder.setupPaceDailyChart(activity, holder.lineChart);
                            } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Calories.toString())) {
                                SleepChartBuilder.setupCaloriesDailyChart(activity, holder.lineChart);
                            } else if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Sleep.toString())) {
                                DashboardViewModel viewModel = ViewModelProviders.of((DashboardActivity) callback.getActivity()).get(DashboardViewModel.class);
                                List<SleepMinuteData> sleepModels = viewModel.getActivityRecords(); //Get data from view model
                                SleepChartBuilder.showDailySleepBar(activity, holder.sleepBarChart, sleepModels, holder, 120);
                                holder.monthLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.monthIndicator.setVisibility(View.GONE);
                                holder.daysLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_gray));
                                holder.daysIndicator.setVisibility(View.GONE);
                                holder.lastNightLabel.setTextColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.lastNightIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.open_sleep_white));
                                holder.lastNightIndicator.setVisibility(View.VISIBLE);
                                holder.sleepNoDataText.setVisibility(View.GONE);
                            }
                        } else {
                            holder.chartPanel.setVisibility(View.GONE);
                        }
                    }
                    // The badge shows cheers plus notifications: the two counts are added before
                    // the empty string is appended because + evaluates left to right, so 2 and 3
                    // show as 5, not 23. With both at zero the badge leaves the layout.
                    if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.FitnessBuddies.toString())) {
                        holder.subtitleText.setText("Fitness Buddies");
                        holder.subtitleText.setTextSize(18);
                        if (Prefs.getFitnessCheerCount(context) > 0 || Prefs.getFitnessNotificationCount(context) > 0) {
                            holder.buddyCountText.setVisibility(View.VISIBLE);
                            holder.buddyCountText.setText(Prefs.getFitnessCheerCount(context) + Prefs.getFitnessNotificationCount(context) + "");
                        } else {
                            holder.buddyCountText.setVisibility(View.GONE);
                        }
                    }
                    // The count is split on commas; with at least two parts the first goes to
                    // sleepRangeStart and the second to sleepRangeEnd, e.g. "23:10,06:45", extra
                    // parts are ignored, and a count without a comma leaves both texts as they
                    // were. On device types MM01 and MM02 the card's view is set GONE, yet the
                    // item stays in the list and keeps its position.
                    if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Sleep.toString())) {
                        holder.subtitleText.setText("Sleep last night");
                        if (!AppUtils.isEmptyString(items.get(holder.getAdapterPosition()).getCount()) && items.get(holder.getAdapterPosition()).getCount().split(",").length > 1) {
                            holder.sleepRangeStart.setText(items.get(holder.getAdapterPosition()).getCount().split(",")[0]);
                            holder.sleepRangeEnd.setText(items.get(holder.getAdapterPosition()).getCount().split(",")[1]);
                        }
                        if (DialogUtils.getDeviceType(context) == DeviceModel.MM01 || DialogUtils.getDeviceType(context) == DeviceModel.MM02) {
                            holder.itemView.setVisibility(View.GONE);
                        }
                    }
                    // Calories keeps the count and unit set above and only replaces the subtitle
                    // text.
                    if (items.get(holder.getAdapterPosition()).getActivityType().equalsIgnoreCase(FitnessType.Calories.toString())) {
                        holder.subtitleText.setText("Calories burnt");
                    }

                }
            // Page swiping is allowed only while no card is expanded
            if (SwipeVibrateCallback.swipeEnabled)
                WalkDashboardFragment.enablePageSwipe();
            else
                WalkDashboardFragment.disablePageSwipe();
        }

    /**
     * Takes the type from cardTypeAt, the card type stored for this slot in AppPreferences, not
     * from the item at the position, so icons follow the saved order; a position no type owns
     * falls back to Walk in cardTypeAt and gets the step icon.
     */
    private int iconResourceFor(int position) {
        switch (cardTypeAt(position)) {
            case Walk:
                return R.drawable.step;
            case Distance:
                return R.drawable.distance_travelled;
            case Calories:
                return R.drawable.calories;
            case Pace:
                return R.drawable.pace;
            case Sleep:
                return 2131231179;
            case FitnessBuddies:
                return 2131231289;

        }
        return 0;
    }

    /**
     * Counts every item, including sleep cards whose view is hidden for MM01 and MM02 devices.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the views of one card. One class serves all three layouts: the constructor looks up
     * either the walk set or the vertical set of ids and leaves the rest null, so bindCard must
     * only touch views of the branch it is in. The public sleep fields are reachable by
     * SleepChartBuilder, which receives the whole holder for sleep charts.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        private final TextView stepValueText;
        private final TextView stepGoalText;
        /**
         * Foreground ring showing the step share, drawn over stepTrackBar, which bindCard always
         * fills to 100.
         */
        private final CircularProgressBar stepProgressBar;
        private final CircularProgressBarTrackBackground stepTrackBar;
        private final RelativeLayout walkDetailPanel;
        private final LineChart lineChart;
        private final LinearLayout monthButton;
        private final LinearLayout daysButton;
        private final ImageView monthIndicator;
        private final ImageView daysIndicator;
        private final ImageView iconView;
        private final TextView monthLabel;
        private final TextView daysLabel;
        private final TextView titleText;
        private final TextView valueText;
        private final TextView subtitleText;
        private final RelativeLayout chartPanel;
        /**
         * Not final, so a walk holder never assigns it and it stays null there.
         */
        public BarChart barChart;
        private final LinearLayout lastNightButton;
        private final ImageView lastNightIndicator;
        private final TextView lastNightLabel;
        private final TextView sleepDetailLabel;
        /**
         * This field and the public ones after it are not final either; a walk holder never
         * assigns them, so they stay null in that layout.
         */
        public LinearLayout deepSleepRow;
        public LinearLayout lightSleepRow;
        public LinearLayout awakeSleepRow;
        public TextView deepSleepValue;
        public TextView deepSleepLabel;
        public TextView lightSleepValue;
        public TextView lightSleepLabel;
        public TextView remSleepLabel;
        public TextView awakeSleepValue;
        public TextView awakeSleepLabel;
        public TextView sleepTimeLabel;
        public TextView sleepTimeValue;
        public TextView sleepGoalLabel;
        public TextView sleepGoalValue;
        public TextView remSleepValue;
        public TextView totalSleepValue;
        public TextView sleepScoreLabel;
        public TextView sleepScoreValue;
        public ImageView sleepIcon;
        public RelativeLayout sleepChartPanel;
        public HorizontalBarChart sleepBarChart;
        public TextView bedTimeText;
        public TextView wakeTimeText;
        public TextView sleepQualityText;
        public TextView sleepEfficiencyText;
        public TextView sleepNoDataText;
        /**
         * Badge on the FitnessBuddies card; bindCard shows it only when the cheer and notification
         * counts add up to more than zero.
         */
        TextView buddyCountText;
        public RelativeLayout sleepSummaryPanel;
        /**
         * Holds the view with id card_all_other_sleep_row; bindCard shows it for non-sleep cards
         * and makes it INVISIBLE for Sleep.
         */
        private final LinearLayout sleepDetailRow;
        /**
         * Holds the view with id card_sleep_rem_row; shown for Sleep and INVISIBLE for the other
         * vertical cards.
         */
        private final LinearLayout sleepSummaryRow;
        /**
         * This and sleepRangeEnd receive the first two comma-separated parts of a sleep item's
         * count.
         */
        private final TextView sleepRangeStart;
        private final TextView sleepRestText;
        private final TextView sleepRangeEnd;
        private final TextView sleepRangeStartText;
        // The sleep details of a chosen night or month that SleepChartBuilder fills
        // (layout ui_card_sleep_details, in the vertical card only).
        public View sleepDetailsLayout;
        public TextView selectedDateText;
        public View sleepBarLayout;
        public View monthlyLegendLayout;
        public TextView sleepStartLabel;
        public TextView sleepStartText;
        public TextView sleepEndLabel;
        public TextView sleepEndText;
        public TextView firstTitleText;
        public TextView firstHoursText;
        public TextView firstMinutesText;
        public TextView secondTitleText;
        public TextView secondHoursText;
        public TextView secondMinutesText;
        public TextView thirdTitleText;
        public TextView thirdHoursText;
        public TextView thirdMinutesText;
        public TextView thirdHoursUnitText;
        public TextView thirdMinutesUnitText;

        /**
         * viewType has to be the one the layout was inflated for: only Walk reads the walk ids,
         * and any other value, including the buddies and no-data types, reads the vertical ids,
         * with findViewById returning null for ids the layout lacks.
         */
        public CardViewHolder(View v,int viewType) {
            super(v);
            if (viewType == FitnessType.Walk.ordinal()) {
                stepValueText = (TextView) v.findViewById(R.id.open_step_count_text);
                stepGoalText = (TextView) v.findViewById(R.id.open_step_goal_count_text);
                stepProgressBar = (CircularProgressBar) v.findViewById(R.id.circular_step_progress);
                stepTrackBar = (CircularProgressBarTrackBackground) v.findViewById(R.id.circular_step_progress_trackbgr);
                walkDetailPanel = (RelativeLayout) v.findViewById(R.id.activity_dashboard_open_item_chart_panel);
                lineChart = (LineChart) v.findViewById(R.id.open_line_chart);
                monthButton = (LinearLayout) v.findViewById(R.id.open_month_function_button);
                daysButton = (LinearLayout) v.findViewById(R.id.open_days_function_button);
                monthIndicator = (ImageView) v.findViewById(R.id.open_card_month_indicator);
                daysIndicator = (ImageView) v.findViewById(R.id.open_card_days_indicator);
                // Java requires every final field to be assigned on each constructor path, so the
                // final fields the walk layout does not use are set to null here.
                titleText = null;
                valueText = null;
                subtitleText = null;
                iconView = (ImageView) v.findViewById(R.id.open_card_icon);

                lastNightButton = null;
                chartPanel = null;
                lastNightIndicator = null;
                monthLabel = (TextView) v.findViewById(R.id.open_month_function_text);
                daysLabel = (TextView) v.findViewById(R.id.open_days_function_text);
                lastNightLabel = null;
                sleepDetailLabel = null;

                sleepSummaryRow = null;
                sleepDetailRow = null;
                sleepRangeStart = null;
                sleepRestText = null;
                sleepRangeEnd = null;
                sleepRangeStartText = null;
            } else {
                // The vertical set: icon and texts, both charts, the three tabs, the sleep rows
                // and the sleep details layout; the final step views are nulled at the end.
                iconView = (ImageView) v.findViewById(R.id.open_card_icon);
                titleText = (TextView) v.findViewById(R.id.open_card_text);
                valueText = (TextView) v.findViewById(R.id.open_card_subtext);
                subtitleText = (TextView) v.findViewById(R.id.open_card_sub_title_text);
                barChart = (BarChart) v.findViewById(R.id.open_bar_chart);
                chartPanel = (RelativeLayout) v.findViewById(R.id.activity_dashboard_open_item_chart_panel);
                lineChart = (LineChart) v.findViewById(R.id.open_line_chart);
                monthButton = (LinearLayout) v.findViewById(R.id.open_month_function_button);
                daysButton = (LinearLayout) v.findViewById(R.id.open_days_function_button);
                lastNightButton = (LinearLayout) v.findViewById(R.id.open_last_night_function_button);
                monthIndicator = (ImageView) v.findViewById(R.id.open_card_month_indicator);
                daysIndicator = (ImageView) v.findViewById(R.id.open_card_days_indicator);
                lastNightIndicator = (ImageView) v.findViewById(R.id.open_card_last_night_indicator);
                monthLabel = (TextView) v.findViewById(R.id.open_month_function_text);
                daysLabel = (TextView) v.findViewById(R.id.open_days_function_text);
                lastNightLabel = (TextView) v.findViewById(R.id.open_last_night_function_text);
                sleepDetailLabel = (TextView) v.findViewById(R.id.card_sleep_detail_title);
                lightSleepRow = (LinearLayout) v.findViewById(R.id.card_sleep_light_row);
                deepSleepRow = (LinearLayout) v.findViewById(R.id.card_sleep_deep_row);
                awakeSleepRow = (LinearLayout) v.findViewById(R.id.card_sleep_awake_row);

                //Sleep Chart elements
                deepSleepValue = (TextView) v.findViewById(R.id.card_deep_duration_value);
                deepSleepLabel = (TextView) v.findViewById(R.id.card_deep_duration_label);
                lightSleepValue = (TextView) v.findViewById(R.id.card_light_duration_value);
                lightSleepLabel = (TextView) v.findViewById(R.id.card_light_duration_label);
                remSleepLabel = (TextView) v.findViewById(R.id.card_rem_duration_label);
                awakeSleepValue = (TextView) v.findViewById(R.id.card_awake_duration_value);
                awakeSleepLabel = (TextView) v.findViewById(R.id.card_awake_duration_label);
                sleepTimeLabel = (TextView) v.findViewById(R.id.card_sleep_time_label);
                sleepTimeValue = (TextView) v.findViewById(R.id.card_sleep_time_value);
                sleepGoalLabel = (TextView) v.findViewById(R.id.card_sleep_goal_label);
                sleepGoalValue = (TextView) v.findViewById(R.id.card_sleep_goal_value);
                sleepScoreLabel = (TextView) v.findViewById(R.id.card_sleep_score_label);
                sleepScoreValue = (TextView) v.findViewById(R.id.card_sleep_score_value);
                remSleepValue = (TextView) v.findViewById(R.id.card_rem_duration_value);
                totalSleepValue = (TextView) v.findViewById(R.id.card_sleep_duration_value);
                sleepIcon = (ImageView) v.findViewById(R.id.card_sleep_type_icon);
                sleepChartPanel = (RelativeLayout) v.findViewById(R.id.card_sleep_detail_chart_panel);
                sleepBarChart = (HorizontalBarChart) v.findViewById(R.id.open_sleep_chart);
                bedTimeText = (TextView) v.findViewById(R.id.card_bed_time_text);
                wakeTimeText = (TextView) v.findViewById(R.id.card_wake_time_text);
                sleepQualityText = (TextView) v.findViewById(R.id.card_sleep_quality_text);
                sleepEfficiencyText = (TextView) v.findViewById(R.id.card_sleep_quality_efficiency);
                sleepNoDataText = (TextView) v.findViewById(R.id.card_sleep_no_data_text);
                buddyCountText = (TextView) v.findViewById(R.id.card_buddy_count_text);
                sleepSummaryPanel = (RelativeLayout) v.findViewById(R.id.card_sleep_summary_chart_panel);
                sleepDetailRow = (LinearLayout) v.findViewById(R.id.card_all_other_sleep_row);
                sleepSummaryRow = (LinearLayout) v.findViewById(R.id.card_sleep_rem_row);
                sleepRangeStart = (TextView) v.findViewById(R.id.card_sleep_text_start);
                sleepRestText = (TextView) v.findViewById(R.id.card_sleep_text_rest);
                sleepRangeEnd = (TextView) v.findViewById(R.id.card_sleep_text_end);
                sleepRangeStartText = (TextView) v.findViewById(R.id.card_sleep_range_text);
                sleepDetailsLayout = v.findViewById(R.id.ui_sleep_details_layout);
                selectedDateText = (TextView) v.findViewById(R.id.ui_sleep_selected_date);
                sleepBarLayout = v.findViewById(R.id.ui_sleep_bar_layout);
                monthlyLegendLayout = v.findViewById(R.id.ui_sleep_monthly_legend);
                sleepStartLabel = (TextView) v.findViewById(R.id.ui_sleep_start_label);
                sleepStartText = (TextView) v.findViewById(R.id.ui_sleep_start_text);
                sleepEndLabel = (TextView) v.findViewById(R.id.ui_sleep_end_label);
                sleepEndText = (TextView) v.findViewById(R.id.ui_sleep_end_text);
                firstTitleText = (TextView) v.findViewById(R.id.ui_sleep_first_title);
                firstHoursText = (TextView) v.findViewById(R.id.ui_sleep_first_hours);
                firstMinutesText = (TextView) v.findViewById(R.id.ui_sleep_first_minutes);
                secondTitleText = (TextView) v.findViewById(R.id.ui_sleep_second_title);
                secondHoursText = (TextView) v.findViewById(R.id.ui_sleep_second_hours);
                secondMinutesText = (TextView) v.findViewById(R.id.ui_sleep_second_minutes);
                thirdTitleText = (TextView) v.findViewById(R.id.ui_sleep_third_title);
                thirdHoursText = (TextView) v.findViewById(R.id.ui_sleep_third_hours);
                thirdMinutesText = (TextView) v.findViewById(R.id.ui_sleep_third_minutes);
                thirdHoursUnitText = (TextView) v.findViewById(R.id.ui_sleep_third_hours_unit);
                thirdMinutesUnitText = (TextView) v.findViewById(R.id.ui_sleep_third_minutes_unit);
                stepProgressBar = null;
                stepValueText = null;
                stepGoalText = null;
                stepTrackBar = null;
                walkDetailPanel = null;
            }
        }

    }

    /**
     * Moves the dragged card from oldPosition to newPosition by adjacent swaps, keeping the list
     * and the stored slots in step. Example, 1 to 3: swaps 1 with 2 and then 2 with 3, so the
     * dragged card ends at 3 and the cards that were at 2 and 3 move up to 1 and 2. Equal
     * positions run no swap and still notify a move from a position to itself.
     */
    @Override
    public void onProgress(int oldPosition, int newPosition) {
        if (oldPosition < newPosition)
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(items, i, i + 1);
                // Both types are read before either write: cardTypeAt returns the first type whose
                // stored slot matches, so reading after the first write would find two types at
                // slot i + 1 and could return the wrong one.
                FitnessType oldType = cardTypeAt(i);
                FitnessType newType = cardTypeAt(i + 1);
                cardOrderStore.setFitnessValue(oldType, i + 1);
                cardOrderStore.setFitnessValue(newType, i);
            }
        else {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(items, i, i - 1);
                FitnessType oldType = cardTypeAt(i);
                // Same read-before-write order as the forward loop, moving the card one slot
                // toward the start per step.
                FitnessType newType = cardTypeAt(i - 1);
                cardOrderStore.setFitnessValue(oldType, i - 1);
                cardOrderStore.setFitnessValue(newType, i);
            }
        }
        // One move notification covers the whole range and matches the list after all swaps.
        notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public void onComplete() {
        // Calls the fragment's postItemMoved one second after the drag completes, on the handler's
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.postItemMoved();
            }
        },1000);

    }

    @Override
    public void onFailure(int reasonCode) {


    }

    /**
     * Reverse lookup of the saved order: checks each type's stored slot in the fixed order Walk,
     * Distance, Calories, Pace, Sleep, FitnessBuddies and returns the first match. Example: with
     * Sleep stored at 0 and Walk at 2, position 0 gives Sleep. If two types share a slot the
     * earlier one in that order wins, and a slot no type holds yields Walk.
     */
    private FitnessType cardTypeAt(int position) {
        if (cardOrderStore.getFitnessValue(FitnessType.Walk) == position){
            return FitnessType.Walk;
        } else if(cardOrderStore.getFitnessValue(FitnessType.Distance) == position){
            return FitnessType.Distance;
        } else if(cardOrderStore.getFitnessValue(FitnessType.Calories) == position){
            return FitnessType.Calories;
        } else if(cardOrderStore.getFitnessValue(FitnessType.Pace) == position){
            return FitnessType.Pace;
        } else if(cardOrderStore.getFitnessValue(FitnessType.Sleep) == position){
            return FitnessType.Sleep;
        } else if(cardOrderStore.getFitnessValue(FitnessType.FitnessBuddies) == position){
            return FitnessType.FitnessBuddies;
        }

        return FitnessType.Walk;
    }


}
