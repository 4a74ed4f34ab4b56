/*
 * Shows fitness buddy entries from Prefs in an expandable list, grouped as sent requests, received
 * requests and accepted clovers, and sends the network calls that act on them. loadClovers
 * rebuilds the group titles, the title-to-list map and the flat allClovers list. onResume and an
 * EventBus ArrayList event each call it, then attach or refresh a FitnessInvitesAdapter that gets
 * this fragment as its FitnessDataListener. Each listener callback starts a request through
 * ApiClient, and a delete whose response status is "OK" removes the entry from the shown lists in
 * place. EventBus events arrive only between onStart and onStop.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lanvivel.commons.model.server.fitnessmodel.FitnessAcceptedCloversGoalData;
import lanvivel.commons.model.server.fitnessmodel.FitnessCloverData;

import com.renvaria.android.titanconnected.ui.activities.FitnessBuddiesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;

public class FitnessBuddiesListFragment extends CloveBaseFragment implements FitnessDataListener {

    /**
     * Read once in onCreate, with "" when unset. It is compared as text against each clover's
     * requester id and sent in every request header.
     */
    String userId;
    List<String> groupTitles;
    /**
     * Maps each title in groupTitles to its list. The sent and received values are the
     * sentRequests and receivedRequests fields themselves, so removing from a map value also
     * removes from the field, and the next loadClovers clear empties them.
     */
    HashMap<String, List<FitnessCloverData>> childrenByGroup;
    View rootView;
    RelativeLayout emptyView;
    ExpandableListView listView;
    /**
     * Holds getScreenName() of a throwaway instance, "C30_a_FitnessClovers", and tags every
     * request this fragment queues.
     */
    private static String logTag = newInstance().getScreenName();
    private ImageView backButton;
    private ProgressBar progressBar;
    private FitnessInvitesAdapter adapter;
    Gson gson = new Gson();
    /**
     * The three groups joined in group order. Its emptiness decides the empty view, and shownEntry
     * searches it.
     */
    ArrayList<FitnessCloverData> allClovers = new ArrayList<>();
    ArrayList<FitnessCloverData> receivedRequests = new ArrayList<>();
    ArrayList<FitnessCloverData> sentRequests = new ArrayList<>();

    public static FitnessBuddiesListFragment newInstance() {
        FitnessBuddiesListFragment fragment = new FitnessBuddiesListFragment();
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only when the page becomes visible and the stored fitness notification count is
            // above zero is the count reset to 0 and a new FitnessAcceptedCloversGoalData posted
            // on EventBus. A count of 0 posts nothing, so becoming visible again does not post
            // again.
            if (Prefs.getFitnessNotificationCount(AppContext.getAppContext()) > 0) {
                Prefs.saveFitnessNotificationCount(AppContext.getAppContext(), 0);
                EventBus.getDefault().post(new FitnessAcceptedCloversGoalData());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // The user id is read here, before any view exists; both the grouping and the request
        // headers depend on it.
        userId = PreferenceUtils.getValue(AppContext.getAppContext(), CloveCommonPreferenceKey.USER_ID, "");
        AppUtils.isEmptyString(userId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. The view fields found in
        // it must be set before onResume uses emptyView and listView.
        rootView = inflater.inflate(2131427508, container, false);
        backButton = (ImageView) rootView.findViewById(2131296978);
        // The cast needs the fragment to be attached to a FitnessBuddiesActivity, or the click
        // throws.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FitnessBuddiesActivity) getActivity()).openContactsOrInvites();
            }
        });
        listView = (ExpandableListView) rootView.findViewById(2131296413);
        emptyView = (RelativeLayout) rootView.findViewById(2131297098);
        progressBar = (ProgressBar) rootView.findViewById(2131297251);
        return rootView;
    }


    @Override
    public void onStart() {
        // Registering here and unregistering in onStop keeps the subscription to the span between
        // start and stop.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    /**
     * Each resume rebuilds the groups from Prefs and sets a new adapter. When all groups are
     * empty, only the empty view changes and any earlier adapter stays attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadClovers();
        if (AppUtils.isEmptyList(allClovers)) {
            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);
            adapter = new FitnessInvitesAdapter(getActivity(), groupTitles, childrenByGroup, this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * The payload is ignored and the data is rebuilt from Prefs. Unlike onResume, an existing
     * adapter is reused through updateData and is updated even when every group is empty.
     */
    @Subscribe
    public void onCloversLogUpdated(ArrayList<FitnessCloverData> goalData) {
        // EventBus matches the event's runtime class, so any posted ArrayList reaches this method,
        // whatever its element type.
        loadClovers();
        if (AppUtils.isEmptyList(allClovers)) {
            emptyView.setVisibility(View.VISIBLE);
        } else
            emptyView.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new FitnessInvitesAdapter(getActivity(), groupTitles, childrenByGroup, this);
            listView.setAdapter(adapter);
        } else {
            adapter.updateData(groupTitles, childrenByGroup);
        }
    }


    /**
     * Resets the containers, splits the stored clovers, then appends the non-empty groups. Only
     * PENDING entries with buddy details are kept: those whose requester id equals userId are
     * sent, all others received, and any other status or a null buddy detail is dropped. Accepted
     * clovers come whole from a separate Prefs list. For example, with userId "5", entries
     * (requester 5, PENDING), (requester 9, PENDING) and (requester 9, ACCEPTED) give sent [first]
     * and received [second], and the third is dropped.
     */
    private void loadClovers() {
        try {
            groupTitles = new ArrayList<>();
            childrenByGroup = new HashMap<>();
            // The field lists are cleared in place, not reallocated, so they stay the same objects
            // that earlier maps and adapters hold.
            if (!AppUtils.isEmptyList(allClovers)) {
                allClovers.clear();
            }
            if (!AppUtils.isEmptyList(sentRequests)) {
                sentRequests.clear();
            }
            if (!AppUtils.isEmptyList(receivedRequests)) {
                receivedRequests.clear();
            }
            ArrayList<FitnessCloverData> clovers = Prefs.getFitnessClovers(AppContext.getAppContext());
            ArrayList<FitnessCloverData> acceptedClovers = Prefs.getAcceptedFitnessClovers(AppContext.getAppContext());
            if (!AppUtils.isEmptyList(clovers)) {
                for (int i = 0; i < clovers.size(); i++) {
                    // The requester id goes through String.valueOf so it can be compared with the
                    // text userId. The status match is exact and case-sensitive.
                    if (String.valueOf(clovers.get(i).getRequesterId()).equals(userId)
                            && clovers.get(i).getStatus().equals("PENDING") && clovers.get(i).getBuddyDetails() != null) {
                        sentRequests.add(clovers.get(i));
                    } else if (!String.valueOf(clovers.get(i).getRequesterId()).equals(userId)
                            && clovers.get(i).getStatus().equals("PENDING") && clovers.get(i).getBuddyDetails() != null) {
                        receivedRequests.add(clovers.get(i));
                    }
                }
            }
            // A group is added only when its list is non-empty, and its title string doubles as
            // the map key.
            if (!AppUtils.isEmptyList(sentRequests)) {
                groupTitles.add(getString(2131755432));
                childrenByGroup.put(getString(2131755432), sentRequests);
                allClovers.addAll(sentRequests);
            }
            if (!AppUtils.isEmptyList(receivedRequests)) {
                groupTitles.add(getString(2131755431));
                childrenByGroup.put(getString(2131755431), receivedRequests);
                allClovers.addAll(receivedRequests);
            }
            if (!AppUtils.isEmptyList(acceptedClovers)) {
                groupTitles.add(getString(2131755430));
                childrenByGroup.put(getString(2131755430), acceptedClovers);
                allClovers.addAll(acceptedClovers);
            }
        } catch (Exception e) {
        }
    }


    private void showProgress(boolean isShow) {
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Every adapter this fragment builds gets the fragment as its listener. onFitnessData goes to
     * postBuddyRequest, onStepsChanged to deleteBuddyRequest and onSleepChanged to deleteBuddy,
     * each with its ids unchanged.
     */
    @Override
    public void onFitnessData(int buddyId, int id, String action, FitnessCloverData b) {
        postBuddyRequest(buddyId, id, action, b);

    }

    @Override
    public void onStepsChanged(int buddyId, int requestID) {
        deleteBuddyRequest(buddyId, requestID);

    }

    @Override
    public void onSleepChanged(int buddyId, int requestId) {
        deleteBuddy(buddyId, requestId);
    }


    /**
     * The URL is fitness/buddy/request/{id}/{action}; for example, id 42 with action "reinvite"
     * gives ".../fitness/buddy/request/42/reinvite". Like both delete calls, this call sends userId
     * in x-clove-user-id.
     */
    private void postBuddyRequest(int buddyId, int id, final String action, final FitnessCloverData b) {
        showProgress(true);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-clove-user-id", userId);
        try {
            String url = ApiClient.getInstance().buildUrlForPath("fitness/buddy/request") + "/" + id +
                    "/" + action;
            ApiHeaderRequest request = new ApiHeaderRequest(0, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // On success the retrieve service is started and the spinner hidden.
                            // For action "reinvite" in any letter case, b's phone number and
                            // invite link also go to AppUtils.shareToWhatsApp.
                            IntentNavigator.startRetrieveService(getActivity());
                            showProgress(false);
                            if (action.equalsIgnoreCase("reinvite")) {
                                AppUtils.shareToWhatsApp(getContext(), b.getPhoneNumber(), b.getInviteLink(), ScreenOrigin.FITNESS_BUDDIES);

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    // Error classes are compared exactly, so subclasses fall to the last branch.
                    // ServerError gets one long toast, NoConnectionError shows no toast and only
                    // reads any response body, and every other error gets a different long toast.
                    if (error.getClass().equals(ServerError.class)) {
                        makeToast(2131755650,
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (error
                            .getClass().equals(NoConnectionError.class)) {
                        if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                            String errorBody = new String(error.networkResponse.data);
                        }
                    } else {
                        makeToast(2131755377,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }, headers);
            request.setTag(logTag);
            ApiClient.getInstance().addRequest(request);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes fitness/buddy/{id}; for example, id 7 gives ".../fitness/buddy/7". The shown entry
     * is looked up by buddyId against getId(), not by id, and onBuddyRemoved then gets id as text,
     * "7".
     */
    private void deleteBuddy(final int buddyId, final int id) {
        showProgress(true);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-clove-user-id", userId);
        try {
            String url = ApiClient.getInstance().buildUrlForPath("fitness/buddy") + "/" + id;
            ApiHeaderRequest request = new ApiHeaderRequest(3, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The body is parsed with Gson into ApiResponse<FitnessCloverData>.
                            // Only a status of exactly "OK" updates the list; any other status
                            // shows a short toast, and the spinner is hidden in both cases.
                            ApiResponse<FitnessCloverData> finfessResponse = gson.fromJson(response.toString(),
                                    new TypeToken<ApiResponse<FitnessCloverData>>() {
                                    }.getType());
                            if (finfessResponse.getStatus().contentEquals("OK")) {
                                FitnessCloverData s = finfessResponse.getData();
                                FitnessCloverData shown = shownEntry(buddyId, false);
                                // Removes the first element equal to the found entry from
                                // allClovers and from every group list, then the adapter redraws
                                // from those same lists.
                                allClovers.remove(shown);
                                for (List<FitnessCloverData> group : childrenByGroup.values()) group.remove(shown);
                                adapter.notifyDataSetChanged();
                                IntentNavigator.startRetrieveService(getActivity());
                                onBuddyRemoved(String.valueOf(id));
                            } else {
                                makeToast(2131756014,
                                        Toast.LENGTH_SHORT).show();
                            }
                            showProgress(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    if (error.getClass().equals(ServerError.class)) {
                        makeToast(2131755650,
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (error
                            .getClass().equals(NoConnectionError.class)) {
                        if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                            String errorBody = new String(error.networkResponse.data);
                        }
                    } else {
                        makeToast(2131755377,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }, headers);
            request.setTag(logTag);
            ApiClient.getInstance().addRequest(request);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike deleteBuddy, this uses the request id for both the URL and the lookup against
     * getRequestId(), and it calls no onBuddyRemoved. For example, id 42 gives
     * ".../fitness/buddy/request/42".
     */
    private void deleteBuddyRequest(final int buddyId, final int id) {
        showProgress(true);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-clove-user-id", userId);
        try {
            String url = ApiClient.getInstance().buildUrlForPath("fitness/buddy/request") + "/" + id;
            ApiHeaderRequest request = new ApiHeaderRequest(3, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ApiResponse<FitnessCloverData> finfessResponse = gson.fromJson(response.toString(),
                                    new TypeToken<ApiResponse<FitnessCloverData>>() {
                                    }.getType());
                            if (finfessResponse.getStatus().contentEquals("OK")) {
                                FitnessCloverData s = finfessResponse.getData();
                                FitnessCloverData shown = shownEntry(id, true);
                                allClovers.remove(shown);
                                for (List<FitnessCloverData> group : childrenByGroup.values()) group.remove(shown);
                                adapter.notifyDataSetChanged();
                                IntentNavigator.startRetrieveService(getActivity());
                            } else {
                                makeToast(2131756014,
                                        Toast.LENGTH_SHORT).show();
                            }
                            showProgress(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    if (error.getClass().equals(ServerError.class)) {
                        makeToast(2131755650,
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (error
                            .getClass().equals(NoConnectionError.class)) {
                        if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                            String errorBody = new String(error.networkResponse.data);
                        }
                    } else {
                        makeToast(2131755377,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }, headers);
            request.setTag(logTag);
            ApiClient.getInstance().addRequest(request);
        } catch (Exception e) {

        }
    }


    /** The shown entry that a delete names: a buddy by its id, a request by its request id; null if none. */
    private FitnessCloverData shownEntry(int id, boolean request) {
        // Scans in allClovers order (sent, received, accepted), so with duplicate ids the earlier
        // group's entry is returned. Ids are compared numerically.
        for (FitnessCloverData clover : allClovers) {
            if ((request ? clover.getRequestId() : clover.getId()) == id) {
                return clover;
            }
        }
        return null;
    }

    /**
     * Called only from deleteBuddy's success path, after the lists are updated, with the request
     * id as decimal text.
     */
    public void onBuddyRemoved(String id) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public String getScreenName() {
        return "C30_a_FitnessClovers";
    }


}
