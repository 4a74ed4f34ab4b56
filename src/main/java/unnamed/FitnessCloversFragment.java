/*
 * Shows the accepted clovers' goals stored in Prefs in a vertical RecyclerView through
 * BuddiesGoalsAdapter, with an empty view when there are none. onResume and an EventBus ArrayList
 * event run the same check, then either create the adapter or hand it the new data through
 * setGoals. onCreateView starts a retrieve when nothing is stored yet. A floating button opens
 * FitnessNewCloversInvitesActivity, and onStop unregisters from EventBus and cancels requests
 * tagged "ajl".
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.model.server.fitnessmodel.FitnessAcceptedCloversGoalData;
import lanvivel.commons.model.server.fitnessmodel.FitnessData;

import com.renvaria.android.titanconnected.ui.activities.FitnessBuddiesActivity;
import com.renvaria.android.titanconnected.ui.activities.FitnessNewCloversInvitesActivity;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FitnessCloversFragment extends CloveBaseFragment {
    private static String logTag = "ajl";
    View rootView;
    RelativeLayout emptyView;
    RecyclerView cloversList;
    FitnessAcceptedCloversGoalData goalData;
    /**
     * onResume and onCloversGoalUpdated create it only when it is null; otherwise they pass new
     * data through setGoals.
     */
    private BuddiesGoalsAdapter adapter;

    private RecyclerView.LayoutManager layoutManager;
    private ImageView backButton;
    private FloatingActionButton inviteFab;
    private TextView emptyMessage;
    private String userId;
    private ProgressBar progressBar;

    public static FitnessCloversFragment newInstance() {
        FitnessCloversFragment fragment = new FitnessCloversFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427510, container, false);
        cloversList = (RecyclerView) rootView.findViewById(2131296420);
        emptyView = (RelativeLayout) rootView.findViewById(2131297098);
        backButton = (ImageView) rootView.findViewById(2131296301);
        emptyMessage = (TextView) rootView.findViewById(2131297100);
        progressBar = (ProgressBar) rootView.findViewById(2131297251);
        // The RecyclerView's own size does not depend on adapter content, so item changes need not
        // relayout it. LinearLayoutManager stacks the rows vertically.
        cloversList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        cloversList.setLayoutManager(layoutManager);
        userId = Prefs.getUserData(AppContext.getAppContext()).getId();
        goalData = Prefs.getAcceptedCloversGoal(getActivity());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FitnessBuddiesActivity) getActivity()).openContactsOrInvites();
            }
        });
        // With no stored goal data, the spinner is shown and a retrieve is started. The list is
        // filled later by onCloversGoalUpdated from Prefs, not from this call.
        if (goalData == null) {
            progressBar.setVisibility(View.VISIBLE);
            IntentNavigator.startRetrieveService(getActivity());
        } else {
            // Here the adapter is set whenever a goal object exists, even one with no goals.
            // onResume, which runs next, rechecks the goal count and may switch back to the empty
            // view.
            emptyView.setVisibility(View.GONE);
            cloversList.setVisibility(View.VISIBLE);
            adapter = new BuddiesGoalsAdapter(getActivity(), goalData);
            cloversList.setAdapter(adapter);
        }
        inviteFab = (FloatingActionButton) rootView.findViewById(2131296715);
        inviteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInvitesScreen();
                // Logs a TAP labelled "Message Fitness Clover" with this screen name, after
                // starting the invites screen.
                AppUtils.ignoreCallback(AnalyticsEvent.TAP, "Message Fitness Clover",
                        getScreenName(), "fragment");
            }
        });
        return rootView;
    }


    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume hides the spinner and reloads from Prefs. Data counts as present only when
        // the stored object, its data and a non-empty buddies goal list all exist; otherwise the
        // empty view replaces the list.
        progressBar.setVisibility(View.GONE);
        FitnessAcceptedCloversGoalData goalData = Prefs.getAcceptedCloversGoal(getActivity());
        if (goalData != null && goalData.getData() != null && goalData.getData().getBuddiesGoals().size() > 0) {
            emptyView.setVisibility(View.GONE);
            cloversList.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new BuddiesGoalsAdapter(getActivity(), goalData);
                cloversList.setAdapter(adapter);
            } else {
                adapter.setGoals(goalData);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            cloversList.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        ApiClient.getInstance().cancelAll(logTag);
        super.onStop();
    }

    /**
     * The event payload is ignored and the list is rebuilt from the copy stored in Prefs. That
     * copy must already be saved when the event is posted.
     */
    @Subscribe
    public void onCloversGoalUpdated(ArrayList<FitnessData> goalData) {
        // Same check and adapter reuse as onResume. EventBus matches the runtime class, so any
        // posted ArrayList lands here.
        progressBar.setVisibility(View.GONE);
        FitnessAcceptedCloversGoalData data = Prefs.getAcceptedCloversGoal(getActivity());
        if (data != null && data.getData() != null && data.getData().getBuddiesGoals().size() > 0) {
            emptyView.setVisibility(View.GONE);
            cloversList.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new BuddiesGoalsAdapter(getActivity(), data);
                cloversList.setAdapter(adapter);
            } else {
                adapter.setGoals(data);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            cloversList.setVisibility(View.GONE);
        }

    }


    private void openInvitesScreen() {
        Intent intent = new Intent(getActivity(), FitnessNewCloversInvitesActivity.class);
        startActivity(intent);
    }

    public String getScreenName() {
        return "C30_FitnessClovers";
    }


}
