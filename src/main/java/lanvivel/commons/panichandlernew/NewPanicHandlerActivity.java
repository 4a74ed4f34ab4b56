/*
 * Runs the screen shown during another user's panic alarm. It polls the server every ten seconds
 * for everyone's locations and shows the result either as a list in PanicHandlerListViewFragment
 * or as markers and circles on a Google map. Each poll reply is cached in locationJson and parsed
 * in updateLocations. There it is compared with the previous reply to label who is moving, then
 * routed to the list or the map according to listMode. Callbacks from PanicActionsFragment and
 * from the marker popups send server requests that forward the alert, ask for a call, report
 * actions and close the scenario. Polling starts only after onMapReady and ends through
 * stopRefreshing, and requests tagged with TAG are cancelled in onStop.
 */
package lanvivel.commons.panichandlernew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.model.server.CallSecurityResponse;
import lanvivel.commons.nearbydevices.SortByPriority;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlarmOutcome;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.AppUtils;
import unnamed.CallSecurityAdapter;
import unnamed.CallSecurityDialogFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import org.greenrobot.eventbus.EventBus;
import unnamed.ImageLoader;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import unnamed.NearbyDataModel;
import unnamed.PanicActionsFragment;
import unnamed.PanicActionsListener;
import unnamed.PanicContact;
import unnamed.SharedLocation;
import unnamed.PanicStatus;
import unnamed.PanicStatusItem;
import unnamed.PanicStatusList;
import unnamed.PanicStatusRequest;
import unnamed.PanicStatusResponse;
import unnamed.R;
import com.google.android.gms.maps.GoogleMap;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Acts as the map-ready callback, the security-call listener and the listener for the action
 * buttons fragment, so the map, the security dialog and the action buttons all report back into
 * this activity.
 */
public class NewPanicHandlerActivity extends CloveBaseActivity implements OnMapReadyCallback, CallSecurityAdapter.CallSecurityListener, PanicActionsListener {
    private static final String TAG = "NewPanicHandlerActivity";
    /**
     * Delay between polls in startRefreshing: 10 * 1000 = 10000 ms, so locations refresh about
     * every ten seconds.
     */
    private final int refreshIntervalMs = 10*1000;

    @Override
    public String getScreenName() {
        return NewPanicHandlerActivity.class.getSimpleName();
    }

    private ProgressBar progressBar;

    /**
     * The needy's coordinates. The 0.0 defaults are replaced in loadInitialData, which sets both
     * to null when the intent's latitude or longitude is missing or does not parse. Each
     * successful poll then overwrites them, and onMapReady and onDriveClicked test for null before
     * using them.
     */
    Double needyLat = 0.0, needyLng = 0.0;
    /**
     * Radius in metres of the shaded circle around the needy. It starts at 10000, and the camera
     * listener overwrites it with the size fitted to the visible region, so updateMap can redraw
     * the circle at that size after clearing the map.
     */
    float circleRadius = 10000f;

    HashMap<Marker,PanicContact> markerInfos = new HashMap<Marker, PanicContact>();

    boolean alertShown = false;
    /**
     * Maps each helper marker on the map to its contact. It is rebuilt in refreshUserMarkers on
     * every map update and read by onMarkerSelected to find the contact for a tapped marker.
     */
    HashMap<Marker,PanicContact> markerUsers = new HashMap<Marker, PanicContact>();

    /**
     * One-element output arrays for Location.distanceBetween. distanceResult is shared by the
     * needy movement check and distanceToNeedy, so each result is read right after the call that
     * fills it; navDistanceResult is kept apart for the navigation relaunch check.
     */
    float distanceResult[] = new float[1];
    float navDistanceResult[] = new float[1];

    private SharedLocation panicMessage;
    private String userId;
    private TextView mockSessionLabel;

    private Gson gson = new Gson();
    private Handler handler = new Handler();
    /**
     * Set by stopRefreshing and cleared by startRefreshing. The polling runnable checks it, and so
     * does the reply handler in fetchAllLocations, so a poll already in flight when polling stops
     * has its reply discarded.
     */
    private boolean refreshStopped;
    /**
     * Rebuilt on each poll in updateMovementState with the helpers that appear in the current
     * reply but not in the previous one.
     */
    private ArrayList<PanicContact> pendingGuardians = new ArrayList<>();
    /**
     * Filled from each successful poll and used in the movement labels, the near-needy dialog, the
     * rescue toast and the exit dialog.
     */
    private String needyName;
    /**
     * Metres of change between two polls that count as movement, used both for the needy's own
     * position and for each helper's distance to the needy.
     */
    private float moveThreshold = 5f;
    /**
     * Metres the needy must move away from the point navigation was last launched toward before
     * updateMap launches navigation again.
     */
    private float navThreshold = 50f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_panic_handler);

        progressBar = (ProgressBar) findViewById(R.id.panic_handler_progress_bar);
        mockSessionLabel = (TextView) findViewById(R.id.mock_session_label);
        mockSessionLabel.setVisibility(View.GONE);

        // The intent must carry the panic as a serializable extra. Every later request uses its
        // panic code, so without it the screen shows an error and closes before any view or
        // request is set up.
        panicMessage = (SharedLocation) getIntent().getSerializableExtra("panic-message-key");
        if (panicMessage == null) {
            makeCloveToastFromResource(NewPanicHandlerActivity.this, R.string.unexpected_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (panicMessage != null && panicMessage.isMockMode()) {
            mockSessionLabel.setVisibility(View.VISIBLE);
        }


        String accessUrl = ApiClient.getInstance().buildUrl("panic/" + panicMessage.getPanicCode() + "/securityAgency");
        // This request is built but never queued
        new ApiRequest(0 /* GET */,
                accessUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            CallSecurityResponse dispatchResponse = gson.fromJson(response.toString(), new TypeToken<CallSecurityResponse>(){}.getType());

                            if (dispatchResponse.getData().size() > 0) {


                                noSecurityAgencies = false;

                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        // The map is requested asynchronously. onMapReady draws the first state and starts the
        // ten-second polling, so no periodic refresh runs until the map exists.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.panic_handler_map_fragment);
        supportMapFragment.getMapAsync(this);

        // Kept in a field because the share-URL reply and updateLocations push data into this
        // fragment. It is looked up before fetchShareUrl and fetchAllLocations queue their
        // requests.
        listFragment = (PanicHandlerListViewFragment) getSupportFragmentManager().findFragmentById(R.id.panic_handler_list_fragment);

        // loadInitialData reads the user id that fetchAllLocations puts in its request body, so it
        // runs before the first fetch. This one-off fetch fills the list while the map is still
        // loading, and the progress bar shown here is hidden when the fetch answers or fails.
        loadInitialData();
        setLoading(true);
        fetchAllLocations();

        fetchShareUrl();

        toolbar = (Toolbar) findViewById(R.id.panic_handler_tool_bar);
        setupToolbar(toolbar);
        setToolbarTitle(R.string.all_angels);

        // Tapping the action bar header collapses or expands the actions fragment; tapping the
        // switch icon flips between the list and the map.
        actionFragmentContainer = findViewById(R.id.panic_handler_action_fragment_container);
        dropdownIcon = (ImageView) findViewById(R.id.panic_handler_dropdown_iv);
        actionBarView = findViewById(R.id.panic_handler_action_bar_rl);
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionBar();
            }
        });

        mapContainer = findViewById(R.id.panic_handler_map_container_rl);
        listContainer = findViewById(R.id.panic_handler_list_container_rl);

        mapListSwitchIcon = (ImageView) findViewById(R.id.panic_handler_map_list_switch_icon_iv);
        mapListSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleListMap();
            }
        });

        PanicHandlerListViewFragment listFragment = ((PanicHandlerListViewFragment) getSupportFragmentManager().findFragmentById(R.id.panic_handler_list_fragment));

        // Both checks only prompt the user with a dialog; the screen keeps loading whether or not
        // GPS and the network are on.
        checkInternetEnabled();
        checkGpsEnabled();

        // Adds the action buttons fragment, whose taps arrive through the PanicActionsListener
        // methods below.
        showActionFragment();
    }

    /**
     * Request code 17891 is the one passed to startActivityForResult when navigation is opened in
     * onDriveClicked and updateMap. When that activity returns, navigationStarted is cleared, so
     * later polls stop relaunching navigation toward the moving needy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17891) {
            navigationStarted = false;
        }
    }

    /**
     * Posts the panic code to getShareUrl. Only when the reply's status is OK is data.accessUrl
     * handed to the list fragment; errors and other replies leave the fragment unchanged.
     */
    private void fetchShareUrl() {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("panicCode", panicMessage.getPanicCode());
        } catch (Exception e) {
            return;
        }

        String url = ApiClient.getInstance().buildUrl("getShareUrl");
        ApiRequest shareUrlRequest = new ApiRequest(1 /* POST */,
                url,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }

                        if (response.optString("status") != null && response.optString("status").equals("OK")) {
                            JSONObject data = response.optJSONObject("data");
                            String keyPublic = data.optString("accessUrl");
                            listFragment.setAccessKey(keyPublic);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        shareUrlRequest.setTag(TAG);
        shareUrlRequest.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
        ApiClient.getInstance().addRequest(shareUrlRequest);
    }

    /**
     * Reads the signed-in user's id and parses the needy's starting coordinates from the intent's
     * string fields. If either string is missing or does not parse as a double, both coordinates
     * become null, which onMapReady and onDriveClicked treat as an unknown location.
     */
    private void loadInitialData() {
        userId = Prefs.getUserId(getApplicationContext());

        String lat = panicMessage.getLatitude();
        String lng = panicMessage.getLongitude();

        if (lat != null && lng != null) {
            try {
                needyLat = Double.parseDouble(lat);
                needyLng = Double.parseDouble(lng);
            } catch (Exception e) {
                needyLat = null;
                needyLng = null;
            }
        }
        else {
            needyLat = null;
            needyLng = null;
        }
    }

    private View mapContainer, listContainer;
    private ImageView mapListSwitchIcon;

    private boolean listMode = true;
    private boolean actionBarExpanded = true;

    /**
     * Only one container is visible at a time. Switching to the map replays the cached last poll,
     * because updateLocations skips map drawing while listMode is true. Switching back to the list
     * waits for the next poll, since map mode skips the list update.
     */
    private void toggleListMap() {
        if (listMode) {
            listMode = false;
            listContainer.setVisibility(View.INVISIBLE);
            mapContainer.setVisibility(View.VISIBLE);
            mapListSwitchIcon.setImageResource(R.drawable.list_view_icon);

            if (locationJson != null) {
                updateLocations(locationJson);
            }
        }
        else {
            listMode = true;
            listContainer.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.INVISIBLE);
            mapListSwitchIcon.setImageResource(R.drawable.map_view);
        }
    }

    private Toolbar toolbar;
    private View actionBarView;
    private View actionFragmentContainer;
    private ImageView dropdownIcon;

    private PanicActionsFragment actionFragment;

    /**
     * Creates the actions fragment for this panic and puts it in its container.
     * fetchGuardianActions later pushes statuses into it through the actionFragment reference.
     */
    private void showActionFragment() {
        actionFragment = PanicActionsFragment.newInstance(false, panicMessage);
        getSupportFragmentManager().beginTransaction().replace(R.id.panic_handler_action_fragment_container, actionFragment).commit();
    }

    /**
     * Flips actionBarExpanded. The arrow points up while the actions are hidden and down while
     * they are shown, and GONE lets the layout reclaim the hidden container's space.
     */
    private void toggleActionBar() {
        if (actionBarExpanded) {
            actionBarExpanded = false;
            actionFragmentContainer.setVisibility(View.GONE);
            dropdownIcon.setImageResource(R.drawable.arrow_up);
        }
        else {
            actionBarExpanded = true;
            actionFragmentContainer.setVisibility(View.VISIBLE);
            dropdownIcon.setImageResource(R.drawable.arrow_down);
        }
    }

    /**
     * Makes the toolbar the support action bar first, then runs the base class setup on it.
     */
    @Override
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        super.setupToolbar(toolbar);
    }

    public SharedLocation getPanicMessage() {
        return panicMessage;
    }

    /**
     * Returns the application context rather than this activity.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Shows a popup for one helper contact: photo, name ("You" for the signed-in user), distance
     * and the label that updateMovementState wrote. Distance is stored in metres and shown in
     * kilometres with two decimals, so 2345 m gives "2.35 kms". Call asks for confirmation first,
     * and Share forwards the alert to this contact alone.
     */
    @Override
    public void onAlertReceived(final PanicContact contact) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.panic_handler_user_info_popup_layout);
        ImageView userPhoto = (ImageView) dialog.findViewById(R.id.panic_handler_user_photo_iv);
        TextView userName = (TextView) dialog.findViewById(R.id.panic_handler_user_name_tv);
        TextView userDetails = (TextView) dialog.findViewById(R.id.panic_handler_user_details_tv);
        ImageView arrow = (ImageView) dialog.findViewById(R.id.panic_handler_user_info_arrow_iv);
        Button callButton = (Button) dialog.findViewById(R.id.user_info_call_button);
        Button shareButton = (Button) dialog.findViewById(R.id.user_info_share_button);

        ImageLoader.load(this, userPhoto, contact.getDetails());

        if (userId.equals(contact.getUserId())) {
            userName.setText("You");
        }
        else {
            userName.setText(contact.getDisplayName());
        }
        userDetails.setText(String.format("%.2f kms\n%s", contact.getDistance()/1000f, contact.getAddress()));

        arrow.setVisibility(View.VISIBLE);
        arrow.setImageResource(R.drawable.close_button);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallConfirmDialog(contact);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToUser(contact);
            }
        });
        dialog.show();
    }

    /**
     * Confirmation step before a call. The message names the contact, only the yes button reaches
     * initiateCall, and both buttons dismiss the dialog first.
     */
    private void showCallConfirmDialog(final PanicContact contact) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.generic_yes_no_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.clove_dialog_bg_i);

        ((TextView) dialog.findViewById(R.id.dialog_message_tv)).setText(String.format(getString(R.string.call_will_be_recorded), contact.getDisplayName()));
        Button yesButton = (Button) dialog.findViewById(R.id.dialog_yes_button);
        Button noButton = (Button) dialog.findViewById(R.id.dialog_no_button);

        yesButton.setText(getString(R.string.initiate_call));
        noButton.setText(getString(R.string.cancel));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                initiateCall(contact.getUserId());
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks the server to connect a call between the signed-in user and the receiver for this
     * panic; this method starts no dialer itself. The reply is only reported as a toast through
     * handleCallResponse, and a network error shows the connect-call error.
     */
    private void initiateCall(String receivingUserID) {
        String callingUserID = Prefs.getUserId(getApplicationContext());
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("callingUserId", callingUserID);
            requestObject.put("receivingUserId", receivingUserID);
            requestObject.put("panicCode", panicMessage.getPanicCode());
        }
        catch (Exception e) {
            return;
        }

        String url = ApiClient.getInstance().buildUrl("phoneCall");
        ApiRequest callRequest = new ApiRequest(1 /* POST */,
                url,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        handleCallResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast(getString(R.string.connect_call_error));
                    }
                });

        callRequest.setTag(TAG);
        ApiClient.getInstance().addRequest(callRequest);
    }

    /**
     * Success means the status value contains "OK" as a substring. Any other status, or a reply
     * with no status key (get throws), shows the same error toast.
     */
    private void handleCallResponse(JSONObject response) {
        try {
            String status = response.get("status").toString();
            if(status.contains("OK")) {
                showToast(getString(R.string.call_connect_init_msg));
            }
            else {
                showToast(getString(R.string.connect_call_error));
            }
        }
        catch (Exception e) {
            showToast(getString(R.string.connect_call_error));
        }
    }

    /**
     * Raw JSON of the last poll reply, cleared when each new fetch starts. toggleListMap and
     * onMapReady replay it through updateLocations when the view mode changes or the map becomes
     * available.
     */
    private String locationJson;
    /**
     * Posts the panic code and user id to getalllocation. A reply is cached and handed to
     * updateLocations, then the progress bar is hidden. A null reply, or one arriving after
     * stopRefreshing, is dropped without touching the bar, and an error only hides the bar.
     */
    private void fetchAllLocations() {
        JSONObject requestObject = new JSONObject();
        locationJson = null;
        try {
            requestObject.put("panicCode", panicMessage.getPanicCode());
            requestObject.put("userID", userId);
        }
        catch (Exception e) {
            return;
        }

        String url = ApiClient.getInstance().buildUrl("getalllocation");
        ApiRequest locationRequest = new ApiRequest(1 /* POST */,
                url,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        if (refreshStopped) {
                            return;
                        }

                        locationJson = response.toString();
                        updateLocations(locationJson);

                        setLoading(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLoading(false);
                    }
                });

        locationRequest.setTag(TAG);
        ApiClient.getInstance().addRequest(locationRequest);
    }

    /**
     * Central handler for a poll result, and its first step asks for the guardians' actions even
     * when json is null. On status OK it stores the data as panicResponse, updates the needy's
     * coordinates and name, and computes movement labels against the previous reply. It then sorts
     * the helpers by distance and feeds either the list or, once the map is ready, the map. On
     * status ERROR the server's message decides whether the panic has ended.
     */
    protected void updateLocations(String json) {
        fetchGuardianActions();

        if (json == null) {
            return;
        }

        // This local panicMessage is the parsed poll reply; within this method it hides the
        // SharedLocation field of the same name.
        PanicStatusRequest panicMessage = gson.fromJson(json, PanicStatusRequest.class);
        if (panicMessage == null) {
            return;
        }

        if(panicMessage.getStatus().equals("OK")) {
            if (panicMessage.getData() == null) {
                return;
            }
            this.panicResponse = panicMessage.getData();
            needyLat = panicResponse.getStatus().getLatitude();
            needyLng = panicResponse.getStatus().getLongitude();
            needyName = panicResponse.getStatus().getUserData().getName();

            // previousResponse is replaced only after updateMovementState has compared against it,
            // so each poll is measured against the one just before it.
            updateMovementState(panicResponse, previousResponse);
            previousResponse = panicResponse;

            // The sort follows updateMovementState because that is where each contact's distance
            // for this poll is written; sorting earlier would order by values not yet computed for
            // this poll.
            Collections.sort(panicResponse.getAlerts(), new DistanceComparator());
            if (listMode) {
                if (listFragment != null) {
                    listFragment.setHandlers(panicMessage.getData());
                }
            }
            else {
                if(mapReady) {
                    updateNeedyLocation(panicMessage.getData());
                }
            }
        }
        else if (panicMessage.getStatus().equals("ERROR")) {
            handlePanicStatus(panicMessage.getMessage());
        }
    }

    /**
     * Reads an ERROR reply by its text, ignoring case. Both "is not active" and "was rescued by"
     * stop polling and post the end event. The rescued dialog then opens with its default text for
     * the first and with the server's message for the second. rescueInProgress stays true until
     * the dialog's button is pressed, so a further reply does not stack a second dialog; other
     * messages are ignored and polling continues.
     */
    private void handlePanicStatus(String message) {
        if (message != null) {
            if (message.toLowerCase().contains("is not active")) {
                endPanicSession();
                if (!rescueInProgress) {
                    showRescuedDialog(null);
                }
            }
            else if (message.toLowerCase().contains("was rescued by")) {
                endPanicSession();
                if (!rescueInProgress) {
                    showRescuedDialog(message);
                }
            }
        }
    }

    /**
     * The current and the previous parsed poll data; updateMovementState compares the two to label
     * movement.
     */
    private PanicStatusResponse previousResponse, panicResponse;

    /**
     * Writes display labels into the fresh reply. The needy's address field is reused for a
     * "Sounded Alarm" line, prefixed with MOVING or NOT moving once a previous poll exists. Each
     * helper gets its distance in metres and a movement label that compares its distance now with
     * its distance in the previous poll. Helpers missing from the previous poll keep "NOT moving"
     * and are collected in pendingGuardians.
     */
    private void updateMovementState(PanicStatusResponse panicResponse, PanicStatusResponse previousResponse) {
        if (panicResponse == null) {
            return;
        }

        pendingGuardians.clear();

        String needyAddr = "";
        String timeString = String.format("Sounded Alarm %s ", formatTimeAgo(panicResponse.getStatus().getDeviceId()));
        if (panicResponse != null) {
            needyAddr = timeString;
        }
        panicResponse.getStatus().setAddress(needyAddr);
        if (previousResponse != null) {
            // needyLat and needyLng already hold this poll's position, set by updateLocations
            // before this call, so this is how far the needy moved between two polls; 5 m or more
            // counts as MOVING.
            Location.distanceBetween(previousResponse.getStatus().getLatitude(), previousResponse.getStatus().getLongitude(),
                    needyLat, needyLng,
                    distanceResult);

            if (Math.abs(distanceResult[0]) >= moveThreshold) {
                needyAddr = "MOVING\n" + needyAddr;
            }
            else {
                needyAddr = "NOT moving\n" + needyAddr;
            }
        }
        panicResponse.getStatus().setAddress(needyAddr);

        for (PanicContact alert: panicResponse.getAlerts()) {
            String address = "NOT moving";
            float currentDist = distanceToNeedy(alert);
            alert.setDistance(currentDist);
            alert.setAddress(address);
            // When the signed-in user is one of the helpers and is under 50 m from the needy, the
            // safety question is offered; showNearNeedyDialog shows it only once per screen.
            if (alert.getUserId().equals(userId)) {
                if (currentDist < 50) {
                    showNearNeedyDialog();
                }
            }
            if (previousResponse != null) {
                PanicContact prevContact = findUserById(alert.getUserId(), previousResponse.getAlerts());
                if (prevContact != null) {
                    float oldDist = prevContact.getDistance();
                    // A negative diff means the helper got closer. With the 5 m threshold, 120 m
                    // then 110 m gives -10 and "Moving towards", 100 m then 112 m gives +12 and
                    // "Moving away from", and a 3 m change keeps "NOT moving".
                    float diff = currentDist - oldDist;
                    if (diff < moveThreshold * -1) {
                        address = "Moving towards " + needyName;
                    }
                    else if (diff > moveThreshold) {
                        address = "Moving away from " + needyName;
                    }
                    alert.setAddress(address);
                }
                else {
                    pendingGuardians.add(alert);
                }
            }

            updatePendingList(pendingGuardians);
        }
    }

    /**
     * Straight-line distance in metres from the current needy coordinates to the contact, read
     * from the shared distanceResult array.
     */
    private float distanceToNeedy(PanicContact contact) {
        Location.distanceBetween(needyLat, needyLng, contact.getLatitude(), contact.getLongitude(), distanceResult);
        return distanceResult[0];
    }

    /**
     * Raw Comparator that orders contacts by ascending distance, nearest first; the casts require
     * the list to hold only PanicContact objects.
     */
    class DistanceComparator implements Comparator{
        @Override
        public int compare(Object arg0, Object arg1){
            return compareDistance((PanicContact) arg0,(PanicContact) arg1);
        }
        public int compareDistance(PanicContact alert1, PanicContact alert2){
            return Float.compare(alert1.getDistance(), alert2.getDistance());
        }
    }
    /**
     * Linear search by user id that returns the first match or null; updateMovementState treats
     * null as a helper who is new since the last poll.
     */
    private PanicContact findUserById(String userId, ArrayList<PanicContact> alerts) {
        for(PanicContact contact: alerts) {
            if (contact.getUserId().equals(userId)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Parses a UTC timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and returns whole minutes
     * since then, padded to two digits; 125000 ms ago gives "02 minutes ago". A parse failure, or
     * a time that is not in the past, returns null.
     */
    private String formatTimeAgo(String time) {
        String timeAgo = null;
        try {
            TimeZone gmtZone = TimeZone.getTimeZone("UTC");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(gmtZone);

            GregorianCalendar ddate = new GregorianCalendar(gmtZone);
            ddate.setTime(sdf.parse(time));
            long diff = System.currentTimeMillis() - ddate.getTimeInMillis();
            if (diff > 0) {
                long minutes = diff / (60 * 1000);
                timeAgo = (String.format("%02d minutes ago", minutes));
            }
        }
        catch (Exception e) {
            // Do nothing
        }
        return timeAgo;
    }

    private PanicHandlerListViewFragment listFragment;
    /**
     * Marker for the needy. It is created on the first map update and repositioned or re-added on
     * later ones.
     */
    Marker needyMarker;
    MarkerOptions needyMarkerOptions;

    /**
     * Picks the coordinates to draw: the precise pair by default, replaced by the approximate pair
     * whenever the approximate latitude text is non-empty. Then the needy marker, the circles and
     * the helper markers are redrawn.
     */
    private void updateNeedyLocation(PanicStatusResponse response) {
        needyLat = response.getStatus().getLatitude();
        needyLng = response.getStatus().getLongitude();

        if (!AppUtils.isEmptyString(response.getStatus().getApproxLatitudeText())) {
            needyLat = Double.parseDouble(response.getStatus().getApproxLatitudeText());
            needyLng = Double.parseDouble(response.getStatus().getApproxLongitudeText());
        }

        updateMap(response);
        refreshUserMarkers(response.getAlerts());
    }

    /**
     * Draws the needy in one of two modes, chosen by whether an approximate latitude text is
     * present. With it, the map is cleared and up to three nearby devices are circled in place of
     * the needy marker. Without it, the map is cleared and the needy marker and shaded circle are
     * drawn again. Finally, if navigation is running, it is relaunched once the needy has moved
     * far enough.
     */
    private void updateMap(PanicStatusResponse response) {
        String needyAddr = "";
        if (panicMessage.getName() != null) {
            // Only the first space-separated word of the needy's name becomes the marker title. For
            // example, "Asha Rao" gives "Asha".
            needyAddr = panicMessage.getName().split(" ")[0];
        }
        // First draw: the marker is created and the navigation baseline is seeded from the same
        // pair the marker uses, approximate or precise, so the 50 m relaunch check starts from the
        // first known point.
        if (needyMarker == null) {
            needyMarkerOptions = new MarkerOptions()
                    .position(new LatLng(needyLat, needyLng))
                    .alpha(1.0f)
                    .title(needyAddr);
            needyMarker = map.addMarker(needyMarkerOptions);
            needyMarker.showInfoWindow();

            if (!AppUtils.isEmptyString(response.getStatus().getApproxLatitudeText())) {
                lastNavLat = response.getStatus().getApproxLatitude();
                lastNavLng = response.getStatus().getApproxLongitude();
            }else {
                lastNavLat = response.getStatus().getLatitude();
                lastNavLng = response.getStatus().getLongitude();
            }

            loadMarkerIcon(needyMarker, response.getStatus().getUserData().getDpUrl());
        }
        else {
            if (!AppUtils.isEmptyString(response.getStatus().getApproxLatitudeText())) {
                needyMarker.setPosition(new LatLng(response.getStatus().getApproxLatitude(), response.getStatus().getApproxLongitude()));
            }
            else {
                needyMarker.setPosition(new LatLng(response.getStatus().getLatitude(), response.getStatus().getLongitude()));
            }

            needyMarker.showInfoWindow();
        }

        if (!AppUtils.isEmptyString(response.getStatus().getApproxLatitudeText())) {
            try {
                map.clear();
            }catch (IllegalArgumentException ignored ){
                ignored.printStackTrace();
            }
            ArrayList<NearbyDataModel.NearbyDevice> listPlot = (ArrayList<NearbyDataModel.NearbyDevice>) response.getStatus().getNearbyDevices();
            Collections.sort(listPlot, new SortByPriority());
            // Circle at most three nearby devices, each with a strictly lower value than the one before
            int lastMax=100000;
            // Example: with priority values 5, 5, 3, 1 in list order, the first 5 gets the first
            // circle and moves the camera. The second 5 is skipped because it is not lower than
            // lastMax. 3 gets the second circle and 1 the third, and each taken value becomes the
            // new lastMax.
            int count=0;
            for (int i=0;i<listPlot.size();i++)
            {
                if (lastMax>Integer.parseInt(listPlot.get(i).getUserDetails().getPriority())){
                    // Only the first circled device hides the needy marker and moves the camera to
                    // it at zoom 15; the later circles use the lower zIndex values 500 and 100, so
                    // they sit beneath it.
                    if (count==0){
                        needyMarker.setVisible(false);
                        map.addCircle(new CircleOptions()
                                .center(new LatLng(Double.parseDouble(listPlot.get(i).getUserDetails().getLatitude()), Double.
                                        parseDouble(listPlot.get(i).getUserDetails().getLongitude())))
                                .radius(200)
                                .fillColor(Color.parseColor("#55f45042"))
                                .strokeColor(Color.parseColor("#99f45042"))
                                .strokeWidth(0.5f).zIndex(1000)
                        );
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(listPlot.get(i).getUserDetails().getLatitude()), Double.
                                parseDouble(listPlot.get(i).getUserDetails().getLongitude())),15));

                    }else if (count==1){

                        map.addCircle(new CircleOptions()
                                .center(new LatLng(Double.parseDouble(listPlot.get(i).getUserDetails().getLatitude()), Double.
                                        parseDouble(listPlot.get(i).getUserDetails().getLongitude())))
                                .radius(200)
                                .fillColor(Color.parseColor("#55f1c40f"))
                                .strokeColor(Color.parseColor("#99f1c40f"))
                                .strokeWidth(0.5f).zIndex(500)
                        );
                    }else if (count==2){
                        map.addCircle(new CircleOptions()
                                .center(new LatLng(Double.parseDouble(listPlot.get(i).getUserDetails().getLatitude()), Double.
                                        parseDouble(listPlot.get(i).getUserDetails().getLongitude())))
                                .radius(200)
                                .fillColor(Color.parseColor("#55f39c12"))
                                .strokeColor(Color.parseColor("#99f39c12"))
                                .strokeWidth(0.5f).zIndex(100)
                        );
                    }else {
                        break;
                    }
                    lastMax=(Integer.parseInt(listPlot.get(i).getUserDetails().getPriority()));
                    count++;
                }
            }
        }else {
            // Precise mode: map.clear removes the previous marker and circle, so both are added
            // again. The circle is redrawn only when onMapReady created one, and it uses the
            // camera-fitted circleRadius.
            needyMarkerOptions = new MarkerOptions()
                    .position(new LatLng(needyLat, needyLng))
                    .alpha(1.0f)
                    .title(needyAddr);
            try {
                map.clear();
                needyMarker = map.addMarker(needyMarkerOptions);
                if (radiusCircle != null) {
                    radiusCircle = map.addCircle(new CircleOptions()
                            .center(new LatLng(needyLat, needyLng))
                            .radius(circleRadius)
                            .strokeWidth(0)
                            .fillColor(Color.argb(25, 0, 0, 255)));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Shows the needy marker again after approximate mode hid it, for when a reply
            // switches back to precise coordinates.
            needyMarker.setVisible(true);
        }
        // Distance is measured from the point navigation was last launched toward. If the needy is
        // 60 m from it, navigation restarts toward the new coordinates and that point moves; at 30
        // m nothing happens and the baseline stays, so small moves add up until they reach 50 m.
        if (navigationStarted && lastNavLat != null && lastNavLng != null) {
            android.location.Location.distanceBetween(lastNavLat, lastNavLng, needyLat, needyLng, navDistanceResult);
            if (Math.abs(navDistanceResult[0]) >= navThreshold) {
                lastNavLat = needyLat;
                lastNavLng = needyLng;

                Uri gmapIntentUri = Uri.parse("google.navigation:q=" + needyLat + "," + needyLng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(mapIntent, 17891);
                navigationStarted = true;
            }
        }
    }
    /**
     * Point toward which navigation was last launched, seeded on the first map draw and moved on
     * each relaunch.
     */
    private Double lastNavLat, lastNavLng;

    /**
     * Loads the needy's profile image asynchronously and, when it arrives, scales it to 75 by 75
     * pixels for the marker icon. An exception from setIcon is caught and printed, and the marker
     * keeps its current icon.
     */
    private void loadMarkerIcon(final Marker marker, String iconUrl) {
        ImageLoader.loadBitmap(this, iconUrl, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                Bitmap icon = Bitmap.createScaledBitmap(resource, 75, 75, false);
                BitmapDescriptor customMarker = BitmapDescriptorFactory.fromBitmap(icon);
                try {
                    marker.setIcon(customMarker);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Latest list from fetchGuardianActions, also passed to the actions fragment.
     */
    List<PanicStatusItem> guardianActions;

    /**
     * Replaces all helper markers: the old ones are removed and markerUsers is rebuilt with one
     * half-transparent marker per contact. Contacts whose relation status is NM or TN get the
     * guardian icon; all others get the logo icon.
     */
    private void refreshUserMarkers(ArrayList<PanicContact> alerts) {
        for(Marker marker: markerUsers.keySet()) {
            marker.remove();
        }
        markerUsers.clear();

        BitmapDescriptor icon;
        BitmapDescriptor cloveIcon = BitmapDescriptorFactory.fromResource(R.drawable.clove_logo_icon_thumb);
        BitmapDescriptor guardianIcon = BitmapDescriptorFactory.fromResource(R.drawable.guardian_logo_icon_thumb);
        for(PanicContact contact: alerts) {
            icon = cloveIcon;
            if (contact.getRelationStatus().equals("NM") || contact.getRelationStatus().equals("TN")) {
                icon = guardianIcon;
            }

            MarkerOptions markerOptions;
            markerOptions = new MarkerOptions().position(contact.getLatLng()).icon(icon);
            markerOptions.alpha(0.5f);

            Marker marker = map.addMarker(markerOptions);
            markerUsers.put(marker, contact);
        }
    }

    /**
     * Set when onMapReady runs; until then updateLocations skips map drawing.
     */
    private boolean mapReady = false;
    /**
     * Shaded circle around the needy. onMapReady creates it only when the starting coordinates
     * parsed, and the camera listener keeps its radius fitted to the view.
     */
    private Circle radiusCircle;
    GoogleMap map;

    /**
     * Sets up the map and, when the start coordinates are known, centers it on the needy with a
     * 10000 m circle. It then marks the map ready, replays any cached poll and starts the
     * ten-second polling. Marker taps open a helper's popup, and camera moves resize the circle to
     * the visible area.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.setMyLocationEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setTrafficEnabled(true);

        if (!(needyLat == null || needyLng == null)) {

            radiusCircle = map.addCircle(new CircleOptions()
                    .center(new LatLng(needyLat, needyLng))
                    .radius(10000)
                    .strokeWidth(0)
                    .fillColor(Color.argb(25, 0, 0, 255)));
            radiusCircle.setVisible(true);

            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(needyLat, needyLng))
                    .zoom(zoomForRadius(radiusCircle.getRadius()))
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));

        }

        mapReady = true;
        if (locationJson != null) {
            updateLocations(locationJson);
        }
        startRefreshing();
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                onMarkerSelected(marker);
                // Returning true consumes the tap, so the map does not run its default behaviour
                // of centering on the marker and opening its info window.
                return true;
            }
        });


        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (radiusCircle == null) {
                    return;
                }
                // The circle is fitted to the visible region: hDistance runs along the south edge,
                // vDistance along the west edge, and the radius is the larger span times 0.8,
                // halved. Spans of 2000 m and 4000 m give 4000 × 0.8 / 2 = 1600 m.
                LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
                float hDistance = 0, vDistance = 0;

                float[] distance = new float[3];
                Location.distanceBetween(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude,
                        latLngBounds.southwest.latitude, latLngBounds.northeast.longitude, distance);
                hDistance = distance[0];

                Location.distanceBetween(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude,
                        latLngBounds.northeast.latitude, latLngBounds.southwest.longitude, distance);
                vDistance = distance[0];

                float radius = (float) ((hDistance < vDistance ? vDistance : hDistance) * 0.8) / 2;

                radiusCircle.setCenter(new LatLng(needyLat, needyLng));
                radiusCircle.setRadius(radius);
                // Keeping the radius lets updateMap redraw the circle at the same size after
                // map.clear.
                circleRadius = radius;

                updateMarkerVisibility();
            }
        });
        if (locationJson != null) {
            updateLocations(locationJson);
        }
    }

    /**
     * Returns 16 minus log2(distance / 500), so the zoom is 16 at 500 m and drops by one each time
     * the distance doubles. For the initial 10000 m circle: 10000 / 500 = 20, log2 20 ≈ 4.32, 16 −
     * 4.32 = 11.68, cast down to 11.
     */
    private int zoomForRadius(double distance) {
        return (int) (16 - Math.log(distance/500)/Math.log(2));
    }
    private void updateMarkerVisibility() {
        for(Marker marker: markerInfos.keySet()) {
            if (isWithinRadius(marker.getPosition().latitude, marker.getPosition().longitude)
                    && !markerInfos.get(marker).getRelationStatus().equals("NM")
                    && !markerInfos.get(marker).getRelationStatus().equals("TN")) {
                markerInfos.get(marker).getRelationStatus().equals("NR");
            }
        }
    }
    /**
     * Opens the popup only for markers found in markerUsers, which holds helper markers only, so
     * the needy marker never opens one.
     */
    private void onMarkerSelected(Marker marker) {
        if (markerUsers.get(marker) != null) {
            if (!marker.equals(needyMarker)) {
                onAlertReceived(markerUsers.get(marker));
            }
        }
    }
    /**
     * True when the point lies inside the circle or exactly on its edge, since a distance equal to
     * the radius counts as within. radiusCircle must already exist.
     */
    boolean isWithinRadius(Double latitude, Double longitude) {
        float tdist[] = new float[3];
        android.location.Location.distanceBetween(latitude, longitude,
                radiusCircle.getCenter().latitude, radiusCircle.getCenter().longitude,
                tdist);

        return (tdist[0] > radiusCircle.getRadius()) ? false : true;
    }

    private Runnable refreshRunnable;
    /**
     * Clears the stop flag, fetches at once, then posts a runnable that fetches and posts itself
     * again every refreshIntervalMs until refreshStopped is set.
     */
    private void startRefreshing() {
        refreshStopped = false;
        fetchAllLocations();
        try {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!refreshStopped) {
                        fetchAllLocations();
                        handler.postDelayed(refreshRunnable, refreshIntervalMs);
                    }
                }
            };
            handler.postDelayed(refreshRunnable, refreshIntervalMs);
        }catch (Exception e){
        }
    }

    /**
     * Removes the pending runnable and sets the flag, which also makes a poll already in flight
     * drop its reply. endPanicSession, the exit dialog's exit button and onDestroy call it.
     */
    private void stopRefreshing() {
        handler.removeCallbacks(refreshRunnable);
        refreshStopped = true;
    }

    private void setLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a long toast. Any exception while showing it is swallowed, so it does not propagate
     * into the network callbacks that call this.
     */
    private void showToast(String message) {
        try {
            makeCloveToast(NewPanicHandlerActivity.this, message, Toast.LENGTH_LONG).show();
        }
        catch (Exception e ){
        }
    }

    /**
     * Wraps one contact in a list for forwardPanicTicket. With exactly one contact, the success
     * toast names that contact and no guardian action is reported.
     */
    private void forwardToUser(PanicContact contact) {
        ArrayList<PanicContact> contacts = new ArrayList<>();
        contacts.add(contact);
        forwardPanicTicket(contacts);
    }

    /**
     * Forwards the panic to a set of contacts. Contacts whose relation status is NM or TN are not
     * sent to; their names are gathered for toasts, and only the remaining user ids go to
     * forwardpanicticket. A progress dialog stays open until the reply, and if no ids remain it is
     * dismissed and nothing is sent. On an OK reply, a forward with more than one contact also
     * reports ALERTED_ANGELS.
     */
    private void forwardPanicTicket(final ArrayList<PanicContact> contacts) {
        forwardInProgress = true;
        JSONObject userDetailsJson = new JSONObject();
        String userId = Prefs.getUserId(getApplicationContext());
        final ProgressDialog progressDialog = ProgressDialog.show(NewPanicHandlerActivity.this, "Forwarding...", "Forwarding Location details");
        try {
            ArrayList<String> userIds = new ArrayList<String>();
            String guardianNames = "";
            String tnNames = "";
            for (PanicContact contact: contacts) {
                if (contact.getRelationStatus().equals("NM")) {
                    guardianNames += contact.getDisplayName() + ", ";
                }
                else if (contact.getRelationStatus().equals("TN")) {
                    tnNames += contact.getDisplayName() + ", ";
                }
                else {
                    userIds.add(contact.getUserId());
                }
            }

            if (guardianNames != "") {
                showToast("Guardians " + guardianNames + " will not receive this forward");
            }

            if (tnNames != "") {
                showToast(tnNames + " have already been alerted");
            }

            if (userIds.size() == 0) {
                progressDialog.dismiss();
                return;
            }

            JSONArray userJsonArray = new JSONArray(userIds);
            userDetailsJson.put("panicCode", panicMessage.getPanicCode());
            userDetailsJson.put("toUserID", userJsonArray);
            userDetailsJson.put("formUserID", userId);
        } catch (Exception ignored) { }

        String url = ApiClient.getInstance().buildUrl("forwardpanicticket");
        ApiRequest forwardRequest = new ApiRequest(1 /* POST */,
                url,
                userDetailsJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        forwardInProgress = false;
                        progressDialog.dismiss();
                        if (response != null) {
                            try {
                                if (response.getString("status").contentEquals("OK")) {
                                    // contacts.size() counts every contact passed in, including NM
                                    // and TN ones that were not sent to, so this chooses between
                                    // the group toast and the named toast.
                                    if (contacts.size() > 1) {
                                        sendGuardianAction(PanicStatus.ALERTED_ANGELS);
                                        showToast(getString(R.string.successfully_alerted_angels));
                                    }
                                    else {
                                        showToast("Successfully alerted " + contacts.get(0).getDisplayName());
                                    }
                                } else {
                                    showToast(getString(R.string.error_could_not_alert_angels));
                                }
                            } catch (JSONException e) {
                                showToast(getString(R.string.error_could_not_alert_angels));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        forwardInProgress = false;
                        progressDialog.dismiss();
                    }
                });

        forwardRequest.setTag(TAG);
        ApiClient.getInstance().addRequest(forwardRequest);
    }

    /**
     * Set while a forward request runs and cleared by its reply or error.
     */
    private boolean forwardInProgress;

    private void updatePendingList(ArrayList<PanicContact> newList) {
    }
    /**
     * Forwards to every helper in the last poll whose id is not yet in notifiedUserIds, so
     * repeated taps reach only helpers who have appeared since. Ids are recorded when a contact is
     * queued, before any reply, and are not removed afterwards. NM and TN contacts pass this
     * filter and are then left out in forwardPanicTicket.
     */
    @Override
    public void onAlertAngelsClicked() {
        if (panicResponse != null) {
            ArrayList<PanicContact> toContacts = new ArrayList<>();
            for (PanicContact contact: panicResponse.getAlerts()) {
                if (contact.getUserId() != null && !notifiedUserIds.contains(contact.getUserId())) {
                    toContacts.add(contact);
                    notifiedUserIds.add(contact.getUserId());
                }
            }
            if (toContacts.size() > 0) {
                forwardPanicTicket(toContacts);
            }
            else {
                showToast(getString(R.string.no_new_angels_to_alert));
            }
        }
    }
    @Override
    public void onCallPoliceClicked() {
        Uri number = Uri.parse("tel://100");
        // The call intent is prepared but not started; only the action is reported
        Intent intent = new Intent(Intent.ACTION_CALL, number);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // Reports CALLED_POLICE to the server through sendGuardianAction.
        sendGuardianAction(PanicStatus.CALLED_POLICE);
    }
    /**
     * True from the launch of navigation until its activity returns in onActivityResult. While it
     * is true, updateMap relaunches navigation when the needy moves 50 m or more.
     */
    private boolean navigationStarted;
    /**
     * True while the rescued dialog is on screen, so handlePanicStatus does not open another.
     */
    private boolean rescueInProgress;
    /**
     * Opens turn-by-turn navigation in Google Maps toward the needy's current coordinates and
     * records that navigation is running, so updateMap can follow later moves. If the launch
     * throws, a maps-not-installed toast appears and navigationStarted stays false;
     * IS_DRIVING_TO_NEEDY is reported either way. With unknown coordinates only a toast is shown.
     */
    @Override
    public void onDriveClicked() {
        if (!(needyLat == null || needyLng == null)) {

            try {
                Uri gmapIntentUri = Uri.parse("google.navigation:q=" + needyLat + "," + needyLng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivityForResult(mapIntent, 17891);
                navigationStarted = true;
            }
            catch(Exception e) {
                showToast(getString(R.string.maps_not_installed));
            }
            sendGuardianAction(PanicStatus.IS_DRIVING_TO_NEEDY);
        }
        else {
            showToast(getString(R.string.navigaton_being_enabled));
        }
    }

    public boolean noSecurityAgencies = true;
    /**
     * Fetches the security agencies for this panic and shows them in a dialog when the list is
     * non-empty; an empty list or an error shows nothing. This request carries no tag, so
     * cancelAll(TAG) in onStop does not cancel it.
     */
    @Override
    public void onCallSecurityClicked() {
        String url = ApiClient.getInstance().buildUrl("panic/" + getPanicMessage().getPanicCode() + "/securityAgency");
        ApiRequest volRequest = new ApiRequest(0 /* GET */,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            CallSecurityResponse dispatchResponse = gson.fromJson(response.toString(), new TypeToken<CallSecurityResponse>(){}.getType());

                            if (dispatchResponse.getData().size() > 0) {
                                showSecurityDialog((ArrayList<CallSecurityResponse.DataBean>) dispatchResponse.getData());
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        ApiClient.getInstance().addRequest(volRequest);
    }

    /**
     * Any exception from showing the dialog fragment is caught and printed, so the reply handler
     * does not crash.
     */
    private void showSecurityDialog(ArrayList<CallSecurityResponse.DataBean> items) {
        CallSecurityDialogFragment callSecurityDialogFragment = CallSecurityDialogFragment.newInstance(items, null);
        try {
            callSecurityDialogFragment.show(getSupportFragmentManager(), CallSecurityDialogFragment.class.getSimpleName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts like pressing back, opening the exit dialog rather than closing the screen.
     */
    @Override
    public void onCancelSosClicked() {
        onBackPressed();
    }

    /**
     * Non-cancelable dialog saying the panic is over, and its only button finishes the activity. A
     * non-null msg replaces the message text; null keeps the layout's default. The dialog is not
     * shown if the activity is already finishing, but rescueInProgress is still set.
     */
    private void showRescuedDialog(String msg) {
        rescueInProgress = true;
        final Dialog bottomDialog = new Dialog(this);
        bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomDialog.setContentView(R.layout.needy_rescued_from_panic_dialog);
        Button button = (Button)bottomDialog.findViewById(R.id.ok_close_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                rescueInProgress = false;
                finish();
            }
        });

        if (msg != null) {
            TextView msgTv = (TextView) bottomDialog.findViewById(R.id.dialog_message_tv);
            if (msgTv != null) {
                msgTv.setText(msg);
            }
        }
        if (!isFinishing()) {
            bottomDialog.show();
        }
        bottomDialog.setCancelable(false);

    }

    /**
     * Stops polling and posts the panic-end message with this panic code on the default EventBus
     * for any subscriber. It runs both when the server reports the panic ended and before
     * markPanicStatus closes it.
     */
    private void endPanicSession() {
        stopRefreshing();

        EventBus.getDefault().post(new CloveCMPanicEndMessage(panicMessage.getPanicCode()));
    }

    /**
     * Set when the dialog is first shown and never cleared, so later polls under 50 m do not open
     * it again.
     */
    boolean nearNeedyDialogShown = false;
    /**
     * The yes button closes the scenario as RESCUED through markPanicStatus; the other button only
     * dismisses the dialog.
     */
    private void showNearNeedyDialog() {
        if(!nearNeedyDialogShown) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.user_near_needy_dialog);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.clove_dialog_bg_i);
            dialog.setTitle("Is " + needyName + " safe ?");
            ((TextView) dialog.findViewById(R.id.instruct_user_near_to_needy_tv)).setText(
                    String.format(getString(R.string.needy_safe_text), needyName, needyName));

            final Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
            Button checkLaterButton = (Button) dialog.findViewById(R.id.check_after15_minutes);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markPanicStatus(AlarmOutcome.RESCUED.toString());
                    yesButton.setEnabled(false);
                    dialog.dismiss();
                }
            });

            checkLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            nearNeedyDialogShown = true;
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * Closes the panic scenario on the server with the given outcome, after polling has been
     * stopped. Any reply counts as success: it shows a toast chosen by the status and finishes the
     * screen. A network error hides the loader and keeps the screen open, with polling stopped.
     */
    private void markPanicStatus(final String status) {
        endPanicSession();
        setLoading(true);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("userID", userId);
            requestObject.put("panicCode", panicMessage.getPanicCode());
            requestObject.put("rescueStatus", status);
        }
        catch (Exception e) {
            return;
        }

        String url = ApiClient.getInstance().buildUrl("deletepanicscenario");
        ApiRequest rescuedRequest = new ApiRequest(1 /* POST */,
                url,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (status.equalsIgnoreCase(AlarmOutcome.RESCUED.toString())) {
                            showToast(getResources().getString(R.string.you_saved_needy) + " " + needyName);
                        }
                        else {
                            showToast(getResources().getString(R.string.false_alarm));
                        }

                        setLoading(false);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLoading(false);
                        makeCloveToast(NewPanicHandlerActivity.this, "Could not connect to Clove, Check your Internet connection and try again", Toast.LENGTH_LONG).show();
                    }
                });

        rescuedRequest.setTag(TAG);
        ApiClient.getInstance().addRequest(rescuedRequest);
    }


    /**
     * Cancels every queued request tagged with TAG, including the polls, forwards, call requests
     * and status updates, so their listeners do not run after this.
     */
    @Override
    public void onStop() {
        ApiClient.getInstance().cancelAll(TAG);

        super.onStop();
    }

    /**
     * Stops the handler chain so the refresh runnable posts nothing more once the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        stopRefreshing();
        super.onDestroy();
    }

    /**
     * Back never closes the screen directly; the exit dialog decides what happens.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Offers four choices. Exit stops polling and finishes without reporting anything, and cancel
     * only dismisses. Confirming the needy is safe reports RESCUED and false alarm reports
     * FALSE_ALARM, both through markPanicStatus, which finishes the screen on success. Each call
     * inflates a fresh dialog, so the name appended to the info text does not pile up.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ignore_the_needy_panic_dialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.clove_dialog_bg_i);

        Button exitBtn = (Button) dialog.findViewById(R.id.panic_exit_dialog_exit_panic_button);
        Button cancelBtn = (Button) dialog.findViewById(R.id.panic_exit_dialog_cancel_button);
        Button iAmSafeBtn = (Button) dialog.findViewById(R.id.panic_exit_dialog_confirm_needy_safe_button);
        Button falseAlarmBtn = (Button) dialog.findViewById(R.id.panic_exit_dialog_false_alarm_button);
        // Polling fills in needyName. Before the first successful poll, the name in the panic
        // message is used instead.
        if (needyName == null) {
            needyName = panicMessage.getName();
        }
        iAmSafeBtn.setText(String.format(getString(R.string.confirm_needy_is_safe), needyName != null ? needyName.toUpperCase() : ""));

        TextView infoText = (TextView) dialog.findViewById(R.id.panic_exit_dialog_info_tv);
        infoText.append(" " + (panicMessage.getName() != null ? panicMessage.getName().toUpperCase() : "") + " ?");

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopRefreshing();

                finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        iAmSafeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markPanicStatus(AlarmOutcome.RESCUED.toString());
                dialog.dismiss();
            }
        });

        falseAlarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markPanicStatus(AlarmOutcome.FALSE_ALARM.toString());
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Reports one of this user's actions, such as CALLED_POLICE, to guardianActionDuringPanic.
     * Only a network error is shown to the user, as the connect-call error toast.
     */
    private void sendGuardianAction(PanicStatus action) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("userID", userId);
            requestObject.put("panicCode", panicMessage.getPanicCode());
            requestObject.put("action", action.toString());
        }
        catch (Exception e) {
            return;
        }

        String url = ApiClient.getInstance().buildUrl("guardianActionDuringPanic");
        ApiRequest callRequest = new ApiRequest(1 /* POST */,
                url,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        try {
                            response.getString("status").equals("OK");
                        }
                        catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast(getString(R.string.connect_call_error));
                    }
                });

        callRequest.setTag(TAG);
        ApiClient.getInstance().addRequest(callRequest);
    }

    /**
     * Asks getActionsByGuardians for the actions recorded for this panic. On status OK it stores
     * the list and pushes it into the actions fragment. It runs on every updateLocations call, so
     * it follows the ten-second poll; parse failures are swallowed, and each network error shows a
     * toast.
     */
    private void fetchGuardianActions() {

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("guardianUserID", userId);
            requestObject.put("panicCode", panicMessage.getPanicCode());
        }
        catch (Exception e) {
            return;
        }

        String url = ApiClient.getInstance().buildUrl("getActionsByGuardians");
        ApiRequest callRequest = new ApiRequest(1 /* POST */,
                url,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        try {
                            PanicStatusList statusList = gson.fromJson(response.toString(), PanicStatusList.class);
                            if (statusList.getStatus().equals("OK")) {
                                guardianActions = statusList.getItems();

                                if (actionFragment != null) {
                                    actionFragment.updateStatuses(guardianActions);
                                }
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast(getString(R.string.connect_call_error));
                    }
                });

        callRequest.setTag(TAG);
        ApiClient.getInstance().addRequest(callRequest);
    }

    /**
     * Kept so a repeated check does not stack a second dialog; each is cleared when its OK button
     * opens the settings screen.
     */
    AlertDialog gpsDialog = null, networkDialog = null;
    /**
     * Checks only the GPS provider. When it is off, a non-cancelable dialog sends the user to the
     * location settings screen.
     */
    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled =   locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER );

        if (!gps_enabled && gpsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Enable GPS")
                    .setMessage("You need to enable GPS for best results.  Please enable GPS in next screen")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            gpsDialog = null;
                        }
                    });
            gpsDialog = builder.create();
            gpsDialog.show();
        }
    }

    /**
     * Tries to switch Wi-Fi on, ignoring any failure, then looks for an active or connecting
     * network. When there is none, a non-cancelable dialog opens the wireless settings screen.
     */
    private void checkInternetEnabled() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(true);
        }
        catch (Exception e ){}
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (!isConnected && networkDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Not Online")
                    .setMessage("You need to be connected to internet.  Please enable internet in next screen")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            networkDialog = null;
                        }
                    });
            networkDialog = builder.create();
            networkDialog.show();
        }
    }

    /**
     * Ids already sent a forward by onAlertAngelsClicked while this screen is open; later taps
     * skip them.
     */
    ArrayList<String> notifiedUserIds = new ArrayList<>();
}
