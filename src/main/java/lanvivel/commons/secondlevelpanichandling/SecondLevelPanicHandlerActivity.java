/*
 * Shows a responder where a person in panic is and keeps that position current. onCreate reads the
 * SharedLocation extra, polls the "getalllocation" endpoint at once and then every 10 seconds, and
 * asks for the map asynchronously. Each reply goes through handleLocationResponse, which updates
 * latitude/longitude and the status text and, once the map is ready, moves the single user marker.
 * An ERROR reply saying the panic is inactive or rescued stops polling, posts a
 * CloveCMPanicEndMessage on EventBus and shows a dialog that closes the activity. The Drive button
 * hands the latest coordinates to Google Maps navigation.
 */
package lanvivel.commons.secondlevelpanichandling;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import unnamed.ApiRequest;
import unnamed.ImageLoader;
import unnamed.NearbyDataModel;
import unnamed.PanicStatusRequest;
import unnamed.PanicStatusResponse;
import unnamed.Prefs;
import unnamed.R;
import unnamed.ApiClient;
import unnamed.SharedLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class SecondLevelPanicHandlerActivity extends CloveBaseActivity implements LocationListener, OnMapReadyCallback {
    private final static String TAG = "SecondLevelPanicHandlerActivity";
    /**
     * Created on the first reply handled after the map is ready and only moved after that; marker
     * clicks are compared against it to open the user popup.
     */
    Marker userMarker;


    /**
     * A move of at least this many metres between two polled positions labels the person "MOVING".
     */
    private float movingThresholdMeters = 5; //meters
    private GoogleMap googleMap;
    private boolean panicEnded;

    /**
     * Latest OK payload. It is set before any marker exists, so the popup can read it whenever the
     * user marker is clicked.
     */
    private PanicStatusResponse lastResponse;
    /**
     * Reply before the latest, compared with the new position in updateStatusText.
     */
    private PanicStatusResponse previousResponse; // used for movement
    /**
     * Posts the poll runnable on the thread that created the activity, so replies and reschedules
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable pollRunnable;
    //needy location
    private Double latitude;
    private Double longitude;
    private Location lastLocation;
    private SharedLocation panicMessage;
    private String userId;
    private String userName;
    private Button driveButton;
    private String locationJson;
    MarkerOptions markerOptions;
    boolean mapReady = false;
    Gson gson = new Gson();
    /**
     * -1 means no device location yet; the popup leaves out the distance while it is negative.
     */
    private float distanceMeters = -1;
    /**
     * Stops a reply already in flight from stacking a second rescued dialog over the first.
     */
    private boolean rescuedDialogShown;
    boolean detailsExpanded = false;
    /**
     * Output buffer reused by both Location.distanceBetween calls; index 0 receives the distance
     * in metres.
     */
    float[] distanceResults = new float[1];

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level_panic_handler);
        // The key must match the extra name the sender used; CloveNetService starts
        // DoNotPanicActivity with the same key.
        panicMessage = (SharedLocation) getIntent().getSerializableExtra("panic-message-key");

        // Without the message there is no panic code or start position, so the activity closes
        // with an error toast.
        if(panicMessage == null) {
            makeCloveToastFromResource(this, R.string.unexpected_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        latitude =  Double.parseDouble(panicMessage.getLatitude());
        longitude = Double.parseDouble(panicMessage.getLongitude());
        userId = Prefs.getUserId(this);

        driveButton = (Button)findViewById(R.id.second_level_panic_handler_drive_button);
        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDriveClicked();
            }
        });

        // Polling starts before the map exists; replies that arrive earlier only update fields,
        // and the marker appears on the first reply after onMapReady.
        startPolling();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.second_level_panic_handler_map_fragment);
        mapFragment.getMapAsync(this);

    }

    private void  onDriveClicked(){
        // Taps are ignored until the map callback has run.
        if(!mapReady) {
            return;
        }
        openNavigation();
    }

    private void endPanic() {
        stopPolling();
        // Subscribers such as CloveNetService.onPanicEnd drop this panic code from their state
        // when they receive this event.
        EventBus.getDefault().post(new CloveCMPanicEndMessage(panicMessage.getPanicCode()));
    }

    private void stopPolling() {
        // Removing the callback cancels the pending run; the flag also stops a run that is already
        // executing from rescheduling itself.
        handler.removeCallbacks(pollRunnable);
        panicEnded = true;
    }


    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // This flag gates both marker updates and the Drive button.
        mapReady = true;
        googleMap.setTrafficEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.setBuildingsEnabled(true);

        // The camera opens at zoom 12 on the intent's position, or on the last polled one if a
        // reply came first.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(12.0F)
                .build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showUserPopupForMarker(marker);
                // Returning true suppresses the default info window and camera move for the
                // marker.
                return true; // have this app handle the popup
            }
        });
    }

    private void showUserPopupForMarker(Marker marker) {
        if(marker.equals(userMarker))
            showUserInfoPopup(lastResponse.getStatus());
    }

    /**
     * Builds a new dialog on each click, with the call and share buttons hidden. The details line
     * is the distance in km, for example 1534 m gives "1.53 kms away", followed directly by the
     * address with no separator.
     */
    private void showUserInfoPopup(NearbyDataModel user) {
        final Dialog fbDialogue = new Dialog(this);
        fbDialogue.setContentView( R.layout.panic_handler_user_info_popup_layout);


        final ImageView userPhoto =(ImageView)fbDialogue.findViewById(R.id.panic_handler_user_photo_iv);
        TextView userNameTv = (TextView)fbDialogue.findViewById(R.id.panic_handler_user_name_tv);
        final TextView detailsTv = (TextView)fbDialogue.findViewById(R.id.panic_handler_user_details_tv);
        final ImageView detailsToggle = (ImageView)fbDialogue.findViewById(R.id.panic_handler_user_info_arrow_iv);
        Button call = (Button)fbDialogue.findViewById(R.id.user_info_call_button);
        Button share = (Button)fbDialogue.findViewById(R.id.user_info_share_button);

        call.setVisibility(View.GONE);
        share.setVisibility(View.GONE);

        ImageLoader.loadUserPhoto(this, userPhoto, user.getUserData().getDpUrl(), user.getPhotoTag());
        userNameTv.setText(user.getUserData().getName());
        String details = distanceMeters >= 0 ? ""+String.format("%.2f kms away", distanceMeters / 1000) : "";

        details += user.getAddress();
        detailsTv.setText(details);
        // Toggles between two and five visible lines. The flag is a field, so its state carries
        // over from one popup to the next.
        detailsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(detailsExpanded){
                    detailsExpanded = false;
                    detailsTv.setMaxLines(2);
                    detailsToggle.setImageResource(R.drawable.arrow_down_black);
                } else {
                    detailsExpanded = true;
                    detailsTv.setMaxLines(5);
                    detailsToggle.setImageResource(R.drawable.arrow_up_black);
                }

            }
        });

        fbDialogue.show();
    }

    private void startPolling() {
        // Fetches once now, then every 10 seconds. The runnable reschedules itself only while
        // panicEnded is false.
        panicEnded = false;
        fetchAllLocations(); // call now
        try {
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    if(!panicEnded){
                        fetchAllLocations();
                        handler.postDelayed(pollRunnable, 10*1000); // next call
                    }

                }
            };
            handler.postDelayed(pollRunnable, 10*1000);
        } catch (Exception e) {

        }
    }

    private void fetchAllLocations() {
        JSONObject jsonObject = new JSONObject();
        // Cleared so that it holds only this request's reply.
        locationJson = null;


        try {
            jsonObject.put("panicCode", panicMessage.getPanicCode());
            jsonObject.put("userID", userId);

        } catch (Exception e) {
            return;
        }

        // Method 1 is Volley's POST; the body carries the panic code and this user's id. Failures
        // are ignored, and the next poll tries again.
        ApiRequest jsonRequest = new ApiRequest(
                1,
                ApiClient.getInstance().buildUrl("getalllocation"),
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response != null) {
                            locationJson = response.toString();
                            handleLocationResponse(locationJson);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        ApiClient.getInstance().addRequest(jsonRequest);
    }


    /**
     * Gson parses the reply into an envelope. A status of "OK" carries the data; "ERROR" goes to
     * handleServerError; any other status is dropped.
     */
    protected void handleLocationResponse(String response) {
        if(response == null) return;
        PanicStatusRequest panicStatusRequest;
        panicStatusRequest = gson.fromJson(response, PanicStatusRequest.class);
        if(panicStatusRequest == null) return;


        if(!panicStatusRequest.getStatus().equals("OK")) {
            if (panicStatusRequest.getStatus().equals("ERROR")){
                handleServerError(panicStatusRequest.getMessage());
            }
            return;
        }

        if(panicStatusRequest.getData() == null) return;
        lastResponse = panicStatusRequest.getData();
        latitude = lastResponse.getStatus().getLatitude();
        longitude = lastResponse.getStatus().getLongitude();
        userName = lastResponse.getStatus().getUserData().getName();
        // Must run before previousResponse is overwritten, or the reply would be compared with
        // itself. It takes the new position from the latitude/longitude fields set just above.
        updateStatusText(lastResponse, previousResponse); // sets labels in the response object computed after knowing next and old location
        previousResponse = lastResponse;


        // Without a map the reply stays in fields only; the marker catches up on the next poll
        // after onMapReady.
        if(mapReady)
            updateFromResponse(panicStatusRequest.getData());
    }

    /**
     * Matching is case-insensitive on a substring. "is not active" shows the dialog's default
     * text, and "was rescued by" shows the server message itself; any other error leaves polling
     * running.
     */
    private void handleServerError(String responseMsg) {
        if(responseMsg == null) return;
        if (responseMsg.toLowerCase().contains("is not active")){
            endPanic();
            if (!rescuedDialogShown)
                showRescuedDialog(null);
        }
        else if (responseMsg.toLowerCase().contains("was rescued by")) {
            endPanic();
            if (!rescuedDialogShown)
                showRescuedDialog(responseMsg);
        }
    }

    /**
     * Only the OK button closes the dialog, because it is not cancelable; OK also finishes the
     * activity. If the activity is already finishing, show is skipped.
     */
    private void showRescuedDialog(String msg) {
        rescuedDialogShown = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.needy_rescued_from_panic_dialog);
        Button ok = (Button) dialog.findViewById(R.id.ok_close_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                rescuedDialogShown= false;
                finish();
            }
        });
        if(msg != null) {
            TextView tv = (TextView)dialog.findViewById(R.id.dialog_message_tv);
            if(tv!=null) {
                tv.setText(msg);
            }
        }
        if(!isFinishing()) {
            dialog.show();
        }
        dialog.setCancelable(false);
    }

    private void updateFromResponse(PanicStatusResponse status) {
        latitude = status.getStatus().getLatitude();
        longitude = status.getStatus().getLongitude();
        updateMarker(status);
    }

    /**
     * The first call creates the marker at the current latitude/longitude and starts loading the
     * person's photo as its icon; later calls only move it.
     */
    private void updateMarker(PanicStatusResponse status) {
        if (userMarker == null) {
            markerOptions = new MarkerOptions().position(new LatLng(latitude, longitude));
            userMarker = googleMap.addMarker(markerOptions);
            loadMarkerIcon(userMarker, status.getStatus().getUserData().getDpUrl());
        }
        else {
            userMarker.setPosition(new LatLng(status.getStatus().getLatitude(), status.getStatus().getLongitude()));
        }
    }

    /**
     * Glide delivers the bitmap asynchronously; it is scaled to 50x50 px before it replaces the
     * default marker icon.
     */
    private void loadMarkerIcon(final Marker marker, String iconUrl) {
        ImageLoader.loadBitmap(this, iconUrl, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(resource, 50, 50, false));
                marker.setIcon(bitmapDescriptor);
            }
        });
    }

    /**
     * Builds the text from the sounded_alarm string filled with elapsed minutes and stores it on
     * the response. When there is a previous reply, it compares that position with the new one: 3
     * m gives "NOT moving\n…" and 7 m gives "MOVING\n…".
     */
    private void updateStatusText(PanicStatusResponse newStatus, PanicStatusResponse oldStatus) {
        if(newStatus == null) return;
        String status = "";
        String min = formatElapsedMinutes(newStatus.getStatus().getPanicTime());
        status = status + String.format(getString(R.string.sounded_alarm), min);
        newStatus.getStatus().setStatusText(status);
        if(oldStatus != null) {
            Location.distanceBetween(oldStatus.getStatus().getLatitude(), oldStatus.getStatus().getLongitude(), latitude, longitude, distanceResults);
            if(Math.abs(distanceResults[0]) >= movingThresholdMeters) {
                status =  "MOVING\n" + status;
            } else {
                status =  "NOT moving\n" + status;
            }
        }
        newStatus.getStatus().setStatusText(status);
    }

    /**
     * Parses an ISO UTC timestamp with milliseconds and a literal Z, then returns the whole
     * minutes since then, padded to two digits; for example, 125000 ms ago gives "02". Returns
     * null when parsing fails or when the time is not in the past.
     */
    private String formatElapsedMinutes(String rateLimitExpired) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        GregorianCalendar gc = new GregorianCalendar(tz);
        Date rateLimitDate;
        Long minutes=null;
        try {
            rateLimitDate = df.parse(rateLimitExpired);
            gc.setTime(rateLimitDate);
            long timeMinutes = System.currentTimeMillis() - gc.getTimeInMillis();
            if(timeMinutes > 0){
                minutes = timeMinutes / (60 * 1000); // millis to minutes
                return String.format("%02d", minutes);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Builds "google.navigation:q=lat,lng" and pins the Google Maps package. If that app is
     * missing, startActivity throws, and the catch logs the exception.
     */
    private void openNavigation() {
        try {

            if (latitude != null && longitude != null) {

                String query = latitude.toString() + "," + longitude.toString();
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + query);

                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                intent.setPackage("com.google.android.apps.maps");

                startActivity(intent);

            } else {
                showToast("Your navigation in being enabled, try after a moment ......");

            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels the poll runnable so it stops fetching after the activity is gone.
        stopPolling();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates from providers whose name contains "fused" are skipped.
        if (location.getProvider().contains("fused")){
            return;
        }

        this.lastLocation = location;

        // Distance from the panic position to the device, shown on the button in km; for example,
        // 2345 m gives "Drive 2.35 kms".
        Location.distanceBetween(latitude, longitude, lastLocation.getLatitude(), lastLocation.getLongitude(), distanceResults);
        distanceMeters = distanceResults[0];
        driveButton.setText("Drive "+String.format("%.2f kms", distanceMeters / 1000));

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    private void showToast(String message) {
        // Exceptions from the toast are swallowed.
        try {
            makeCloveToast(this, message, Toast.LENGTH_LONG).show();
        } catch (Exception exp) {
        }
    }
}
