/*
 * Shows the user's buddy messages, fetched ten per page from the server, with an offline fallback
 * to the list last saved in Prefs. Becoming visible, resuming or pulling to refresh loads page 0,
 * which replaces the list. Scrolling near the end increments pageIndex and appends the next page
 * until an empty page sets reachedEnd. A left swipe hands the row to the adapter, which gets this
 * fragment as its IntStringCallback, and onResult sends a DELETE for a message id and drops that
 * row once the server answers.
 */
package unnamed;

import android.os.Bundle;

import lanvivel.commons.CloveBaseActivity;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.model.entities.BuddiesMessageData;
import lanvivel.commons.model.server.fitnessmodel.FitnessCheerEvent;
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
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Shows the buddy messages as a paged list with pull-to-refresh and swipe-to-remove.
 */
public class BuddyMessagesFragment extends CloveBaseFragment implements IntStringCallback {

    /**
     * Tag set on both the list request and the delete request this fragment queues.
     */
    private static String TAG = "ajk";
    RecyclerView recyclerView;
    View rootView;
    ArrayList<FitnessCloverData> cloverList = new ArrayList<>();
    private int itemCount = 0;
    private Gson gson = new Gson();
    private TextView emptyText;
    /**
     * Offline list read back from Prefs, used only when no adapter exists yet and the network is
     * down.
     */
    private List<BuddiesMessageData.ItemsBean> messages;
    private InviteMessagesAdapter adapter;
    /**
     * Set true when the scroll listener asks for more rows, and cleared when any list response or
     * error arrives.
     */
    private boolean loading;
    /**
     * Zero-based page to request next: reset to 0 on visibility and refresh, raised by the scroll
     * listener, and lowered again when that later page fails.
     */
    private int pageIndex = 0;
    private RelativeLayout errorLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Set once the server returns an empty page; while true the scroll listener stops raising
     * pageIndex.
     */
    private boolean reachedEnd = false;
    private SwipeRefreshLayout swipeRefresh;
    private Handler handler = new Handler();
    private ImageView backButton;
    /**
     * True between a visible hint and onStop, so onResume skips a second load when
     * setUserVisibleHint already started one.
     */
    private boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible always restarts from the first page, so the list is rebuilt rather than
        // appended to.
        if (isVisibleToUser) {
            pageIndex = 0;
            reachedEnd = false;
            userVisible = true;
            if (Prefs.getFitnessCheerCount(AppContext.getAppContext()) > 0) {
                // The badge is a static view held by the host activity, hidden here once the
                // pending cheers are seen.
                if (FitnessBuddiesActivity.cheerBadge.getVisibility() == View.VISIBLE) {
                    FitnessBuddiesActivity.cheerBadge.setVisibility(View.GONE);
                }
                // Zeroing the stored count keeps the badge hidden on the next visible hint.
                Prefs.saveFitnessCheerCount(AppContext.getAppContext(), 0);
            }
            loadMessages();
        } else {
            userVisible = false;
        }

    }

    private void loadPage(final int pageIndex) {
        try {
            // For page 2 this builds a URL ending in
            // "fitness/buddy/message?pageIndex=2&itemsPerPage=10".
            String url = ApiClient.getInstance().buildUrl("fitness/buddy/message?pageIndex=" + pageIndex + "&itemsPerPage=10");

            // 0 = GET
            ApiRequest request = new ApiRequest(0, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            // Cleared before the status check, so a response that is not "OK" also
                            // ends the load.
                            loading = false;
                            // The TypeToken keeps the generic BuddiesMessageData type for Gson;
                            // the result is held as a raw ApiResponse, hence the casts on each
                            // getData call.
                            ApiResponse response = (ApiResponse) gson.fromJson(object.toString(),
                                    new TypeToken<ApiResponse<BuddiesMessageData>>() {
                                    }.getType());
                            // Any other status leaves every view as it was.
                            if (response.getStatus().contentEquals("OK")) {

                                // Only an empty item list marks the end; a null list does not set
                                // reachedEnd.
                                if (((BuddiesMessageData) response.getData()).getItems() != null && ((BuddiesMessageData) response.getData()).getItems().size() == 0) {
                                    reachedEnd = true;
                                }
                                if (((BuddiesMessageData) response.getData()).getItems() != null && ((BuddiesMessageData) response.getData()).getItems().size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                    errorLayout.setVisibility(View.GONE);

                                    // The test reads the pageIndex the request was built with, so
                                    // a late later page never replaces the list.
                                    if (adapter != null && pageIndex != 0) {
                                        // Later pages are appended to the rows the adapter already
                                        // holds.
                                        List<BuddiesMessageData.ItemsBean> list = ((BuddiesMessageData) response.getData()).getItems();
                                        adapter.addItems(list);
                                    } else {
                                        // The first page, or any page that arrives with no adapter
                                        // yet, is saved as the offline copy and becomes a new
                                        // adapter, so the cache holds that one page only.
                                        Prefs.saveBuddiesMessages(getActivity(), (ArrayList<BuddiesMessageData.ItemsBean>) ((BuddiesMessageData) response.getData()).getItems());
                                        adapter = new InviteMessagesAdapter(getActivity(), (ArrayList<BuddiesMessageData.ItemsBean>) ((BuddiesMessageData) response.getData()).getItems(), BuddyMessagesFragment.this);
                                        recyclerView.setAdapter(adapter);

                                    }

                                } else if (adapter != null && adapter.getItemCount() > 0) {
                                    // An empty page after earlier rows, such as scrolling past the
                                    // last message, keeps the current list showing.
                                    recyclerView.setVisibility(View.VISIBLE);
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                    errorLayout.setVisibility(View.GONE);

                                } else {
                                    // No rows from this page and none held before: the error
                                    // layout replaces the list.
                                    recyclerView.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    // Reads the field, not the failed request's page, so it reflects where paging
                    // stands now.
                    if (BuddyMessagesFragment.this.pageIndex == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        // Steps back only if no newer page was requested meanwhile; if page 3
                        // fails while the field is 3, it becomes 2 and the next scroll asks for 3
                        // again.
                        if (BuddyMessagesFragment.this.pageIndex == pageIndex) {
                            BuddyMessagesFragment.this.pageIndex--;
                        }
                        errorLayout.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    if (!error.getClass().equals(NoConnectionError.class)) {
                        error.getClass().equals(ServerError.class);
                    }
                }
            });

            // Short retry policy from ApiClient, applied to this list request only.
            request.setTag(TAG);
            request.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(request);

        } catch (Exception ex) {
        }

    }

    /**
     * No drag directions, and only the left swipe flag is enabled.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, 4) {
        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder1,
                              RecyclerView.ViewHolder viewHolder2) {
            // Returning false keeps rows from being reordered by drag.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 4 = swipe to the left
            if (direction == 4) {
                // The adapter decides what the swipe does with the row; the full rebind afterwards
                // redraws every row, including the one swiped out of view.
                adapter.onRowClick(viewHolder, BuddyMessagesFragment.this.recyclerView);
                adapter.notifyDataSetChanged();
                // Records the swipe as an analytics tap event for this screen.
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.buddy_messages_screen.toString())
                        .setUiElementName(ButtonName.kh_swipe_left.toString())
                        .setDescription(UiAction.remove_message.toString()));

            }

        }

    };

    /**
     * Takes no arguments; all state is loaded once the fragment is shown.
     */
    public static BuddyMessagesFragment newInstance() {
        BuddyMessagesFragment fragment = new BuddyMessagesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_buddy_messages, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvMessages);

        emptyText = (TextView) rootView.findViewById(R.id.ct_messages_empty);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);

        backButton = (ImageView) rootView.findViewById(R.id.goBackLayout);
        // Casts the host to FitnessBuddiesActivity, so this fragment must live in that activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FitnessBuddiesActivity) getActivity()).openContactsOrInvites();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.SwipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 3000 ms after the pull; the spinner started below stays on until
                // then and stops as soon as the request is queued, not when it answers.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Back to page 0 with reachedEnd cleared, so the response replaces the
                        // whole list.
                        pageIndex = 0;
                        reachedEnd = false;

                        loadMessages();
                        swipeRefresh.setRefreshing(false);
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.buddy_messages_screen.toString())
                                .setUiElementName(ButtonName.kh_swipe_down.toString())
                                .setDescription(UiAction.refresh_messages_list.toString()));
                    }

                }, 3000L);

                swipeRefresh.setRefreshing(true);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        // The endless scroll listener calls onLoadMore when the list nears its end.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            protected void onLoadMore() {
                BuddyMessagesFragment.this.loading = true;
                if (!isLastPage()) {
                    // Raised before loading so loadPage gets the new page, for example 0 becomes
                    // 1.
                    BuddyMessagesFragment.this.pageIndex++;
                    loadNextPage();

                }
            }

            public boolean isLastPage() {
                return reachedEnd;
            }
        });
        // Binds the left-swipe handling to the list.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        return rootView;
    }

    private void loadMessages() {
        // Online it requests the current pageIndex; offline it fills the list from the cache only
        // when no adapter exists, leaving any shown list untouched.
        if (AppUtils.isNetworkAvailable(AppContext.getAppContext())) {
            loadPage(pageIndex);
        } else {
            if (adapter == null) {
                messages = Prefs.getBuddiesMessages(AppContext.getAppContext());
                adapter = new InviteMessagesAdapter(getActivity(), (ArrayList<BuddiesMessageData.ItemsBean>) messages, BuddyMessagesFragment.this);
                // The list view can still be null when this runs from setUserVisibleHint before
                // onCreateView.
                if (recyclerView != null) {
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    private void loadNextPage() {
        // Offline it queues nothing, and loading stays set.
        if (AppUtils.isNetworkAvailable(getContext())) {
            loadPage(pageIndex);
        }
    }

    @Override
    public void onStart() {
        // Registration here pairs with unregister in onStop, so cheer events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on resume only when no visible hint has already triggered a load since the last
        // onStop.
        if (!userVisible) {
            loadMessages();
        }

    }

    /**
     * Shows the empty text when the list holds no messages.
     *
     * @param cheerEvent the posted cheer event
     */
    @Subscribe
    public void onCheerNotificationUpdated(FitnessCheerEvent cheerEvent) {

        // The empty text follows the rows the adapter holds, whether cached or from the server.
        if (adapter == null || adapter.getItemCount() == 0) {
            // A null adapter counts as no rows.
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        // Cleared so the next onResume loads again.
        userVisible = false;
    }


    /**
     * position is the row index, data the message id placed in the DELETE URL.
     */
    @Override
    public void onResult(final int position, final String data) {
        // Deletes the buddy message on the server, then removes it from the list.
        HashMap<String, String> headerMap = new HashMap<>();
        // The server is told which user owns the message through this header.
        headerMap.put("x-clove-user-id", Prefs.getUserId(getActivity()));
        try {
            JSONObject jsonObject = new JSONObject();
            // For a message id 42 this builds a URL ending in "fitness/buddy/message/42".
            String url = ApiClient.getInstance().buildUrl("fitness/buddy/message/" + data);
            Log.i("taulog", url);
            // 3 = DELETE
            ApiHeaderRequest request = new ApiHeaderRequest(3, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            Log.i("taulog", object.toString());

                            // The row is removed only after the server confirms; on error it stays
                            // and a toast is shown. The row is found by its message id, as rows
                            // may have moved since the request was made.
                            adapter.notifyItemRemoved(position);
                            adapter.removeItem(data);
                            adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the row stays in the list and only the toast tells the user.
                    CloveBaseActivity.makeCloveToastFromResource(getActivity(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            }, headerMap);

            request.setTag(TAG);

            ApiClient.getInstance().addRequest(request);
        } catch (Exception e) {
            // A failure while building the request is reported as an analytics API error and
            // nothing is sent.
            AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, ("Remove_TAY_From" + e.toString()), "C39_TAY_Network", "fragment");
        }

    }
}
