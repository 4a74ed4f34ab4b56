/*
 * Shows the user's clover network screen. It has a ring of contact photos (guard nominees or
 * invitees, chosen by app type), a fitness ring with step progress and a status message, and the
 * state of one "thinking about you" connection whose button posts to the server. onCreate and
 * onStart pass last-known and live network locations to LocationAddressTask, which
 * reverse-geocodes off the main thread and saves the text to Prefs. SendThinkingAboutYou later
 * reads that saved address as the request's location. onResume redraws both rings each time, and
 * EventBus events received between onStart and onStop redraw the fitness part.
 */
package lanvivel.commons.clovenetwork;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.fitnessmodel.DbOperationType;
import lanvivel.commons.model.server.fitnessmodel.FitnessCloverData;
import lanvivel.commons.model.server.fitnessmodel.FitnessUpdateEvent;
import lanvivel.commons.model.server.taymodels.TAUConnectionModel;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.R;
import unnamed.AppUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.ImageLoader;
import unnamed.IntentNavigator;
import unnamed.LocationHelper;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ApiClient;
import unnamed.ApiHeaderRequest;
import org.greenrobot.eventbus.Subscribe;
import unnamed.Prefs;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.support.v4.app.ActivityCompat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class CloveNetworkActivity extends CloveBaseActivity implements LocationListener, View.OnClickListener {

    /**
     * Set on each send request with setTag, so every queued request from this screen carries the
     * same tag.
     */
    private static final String TAG = "CloveNetworkActivity";
    /**
     * Static, so it outlives any one instance of this activity: the fitness clover prompt is shown
     * at most once per process, not once per screen visit.
     */
    private static boolean dialogShown;
    /**
     * Counts nominee photo loads that threw while being started. loadCloverGrid resets it and
     * subtracts it from the number of bitmaps it waits for before drawing.
     */
    int failedImageCount = 0;
    /**
     * Incremented in refreshFitnessData for clovers whose partner user id is 0 or whose photo
     * request throws.
     */
    int missingCloverCount = 0;
    /**
     * Sampled once in onCreate and used only to decide whether a last-known fix gets geocoded.
     */
    private boolean gpsEnabled, networkEnabled;
    /**
     * address holds the latest geocoded text; LocationAddressTask writes it and
     * SendThinkingAboutYou overwrites it from Prefs. userId defaults to "", so the equals check in
     * refreshFitnessData never runs on null.
     */
    private String address, userId;
    /**
     * Assigned in onStart and used in onStop, so updates are removed from the same manager that
     * registered them.
     */
    private LocationManager locationManager;
    /**
     * Assigned only in loadCloverGrid or showClovers. onResume always calls one of them, so it is
     * set before setProgressVisible can run.
     */
    private ProgressBar progressBar;
    private TextView fitnessStatusMsg;

    @Override
    public String getScreenName() {
        return CloveNetworkActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clove_network);

        userId = PreferenceUtils.getValue(getApplicationContext(), CloveCommonPreferenceKey.USER_ID, "");
        setToolbarTitle(R.string.my_clover_grid);

        showToolbarDivider();

        // Local manager used only for the one-time last-known lookup; live updates use the field
        // set in onStart.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Either fine or coarse permission is enough to read the network last known location. The
        // GPS one needs fine permission.
        if (ActivityCompat.checkSelfPermission(CloveNetworkActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(CloveNetworkActivity
                .this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A GPS fix needs fine permission, so with only coarse permission this is null and the
            // network fix is tried instead.
            Location gpsLocation = ActivityCompat.checkSelfPermission(CloveNetworkActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            Location networkLocation = lm
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            gpsEnabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // If a GPS fix exists, the network fix is not consulted. The GPS fix is geocoded only
            // while the GPS provider is enabled.
            if (gpsLocation != null) {
                if (gpsEnabled) {
                    double latitude = gpsLocation.getLatitude();
                    double longitude = gpsLocation.getLongitude();
                    // Geocoder does blocking lookups, so the work goes to an AsyncTask; its result
                    // is saved in onPostExecute on the main thread.
                    new LocationAddressTask().execute(new Double[]{latitude, longitude});
                }
            } else {
                if (networkLocation != null)
                    if (networkEnabled) {
                        double latitude = networkLocation.getLatitude();
                        double longitude = networkLocation.getLongitude();
                        new LocationAddressTask().execute(new Double[]{latitude, longitude});
                    }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // App type selects the ring: guard nominees for the clove app, invitees for any other
        // type.
        if (SplashActivity.getAppType(getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
            loadCloverGrid();
        } else {
            // Starts from an empty list; showClovers appends each loaded bitmap to this same list.
            showClovers(new ArrayList<Bitmap>());
        }
        // Runs on every resume, after the safety ring, so step data and connection state are
        // re-read from Prefs each time.
        refreshFitnessData();
    }

    /**
     * Starts a photo load for each nominee into one shared list. The ring is drawn only when the
     * loaded count equals nominees minus synchronous failures.
     */
    private void loadCloverGrid() {
        final ArrayList<MyNomineeModel> NomineeList = Prefs.getNominees(this);
        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        failedImageCount = 0;

        // Kept in the field because setProgressVisible uses it during a send.
        progressBar = (ProgressBar) findViewById(R.id.tau_progressbar);

        ImageView safetyStrong_weak_iv = (ImageView) findViewById(R.id.safty_strong_weak_iv);
        TextView safetyStatus_msg = (TextView) findViewById(R.id.safety_stenght_status_msg);
        Button btn_add_safty_clovers = (Button) findViewById(R.id.btn_add_safty_clovers);
        btn_add_safty_clovers.setText(R.string.add_guard_clover);
        // Five nominees is the threshold between the two status messages.
        if (NomineeList.size() >= 5) {
            safetyStrong_weak_iv.setImageResource(R.drawable.safety_weak);
            safetyStatus_msg.setText(getString(R.string.your_satfy_network_ok));
        } else {
            safetyStrong_weak_iv.setImageResource(R.drawable.safety_weak);
            safetyStatus_msg.setText(getString(R.string.your_satfy_network_not_ok));
        }

        if (NomineeList.size() > 0) {
            for (int i = 0; i < NomineeList.size(); i++) {
                try {
                    // A missing nominee user or photo URL throws here; the catch counts it so the
                    // draw condition can still be met.
                    ImageLoader.loadBitmap(CloveNetworkActivity.this, NomineeList.get(i).getNomineeUser().getDpUrl().toString(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            bitmaps.add(bitmap);

                            // Example: 5 nominees, one of which threw while starting, so
                            // failedImageCount is 1; the ring is drawn when the 4th bitmap arrives
                            // (4 == 5 - 1).
                            if (bitmaps.size() == NomineeList.size() - failedImageCount) {

                                CircularView circularView = (CircularView) findViewById(R.id
                                        .circcularview);
                                circularView.setObjectsList(bitmaps);
                                circularView.setWillNotDraw(false);
                                // The add control inside the ring clicks the safety button, so
                                // both open the safety dashboard through onClick.
                                circularView.setAddButtonClickListner(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        findViewById(R.id.btn_add_safty_clovers).performClick();
                                    }
                                });
                            }
                        }
                    });
                } catch (final Exception e) {
                    failedImageCount++;
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Same flow as loadCloverGrid but for invitees. The ring is redrawn on every arriving bitmap
     * and on every failure, so a partial set shows at once. With no invitees, the list passed in
     * is drawn as it is.
     */
    private void showClovers(final ArrayList<Bitmap> bitmaps) {
        final ArrayList<MyInviteesModel> myInviteesList = Prefs.getInvitees(this);

        progressBar = (ProgressBar) findViewById(R.id.tau_progressbar);

        ImageView safetyStrong_weak_iv = (ImageView) findViewById(R.id.safty_strong_weak_iv);
        TextView safetyStatus_msg = (TextView) findViewById(R.id.safety_stenght_status_msg);
        Button btn_add_safty_clovers = (Button) findViewById(R.id.btn_add_safty_clovers);
        // Label differs from the nominee variant, but the click still goes to the same button id
        // and handler.
        btn_add_safty_clovers.setText(R.string.add_remove_clovers);
        // Five invitees is the threshold between the two clove-net status messages.
        if (myInviteesList.size() >= 5) {
            safetyStrong_weak_iv.setImageResource(R.drawable.safety_weak);
            safetyStatus_msg.setText(getString(R.string.your_satfy_network_ok_clovenet));
        } else {
            safetyStrong_weak_iv.setImageResource(R.drawable.safety_weak);
            safetyStatus_msg.setText(getString(R.string.your_satfy_network_not_ok_clovenet));
        }

        if (myInviteesList.size() > 0) {
            for (int i = 0; i < myInviteesList.size(); i++) {
                try {
                    ImageLoader.loadBitmap(CloveNetworkActivity.this, myInviteesList.get(i).getInvitee().getDpUrl().toString(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            // Each arrival redraws with the growing list; no count check is needed
                            // because every redraw is complete in itself.
                            bitmaps.add(bitmap);
                            CircularView circularView = (CircularView) findViewById(R.id
                                    .circcularview);
                            circularView.setObjectsList(bitmaps);
                            circularView.setWillNotDraw(false);
                            circularView.setAddButtonClickListner(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    findViewById(R.id.btn_add_safty_clovers).performClick();
                                }
                            });
                        }
                    });

                } catch (final Exception e) {
                    // Redraws even on failure, so the view and its add control appear even when
                    // every photo load throws.
                    failedImageCount++;

                    CircularView circularView = (CircularView) findViewById(R.id
                            .circcularview);
                    circularView.setObjectsList(bitmaps);
                    circularView.setWillNotDraw(false);
                    circularView.setAddButtonClickListner(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            findViewById(R.id.btn_add_safty_clovers).performClick();
                        }
                    });
                    e.printStackTrace();
                }
            }
        } else {

            // No invitees: the ring is drawn with the bitmaps it was given (an empty list when
            // called from onResume).
            CircularView circularView = (CircularView) findViewById(R.id
                    .circcularview);
            circularView.setObjectsList(bitmaps);
            circularView.setWillNotDraw(false);
            circularView.setAddButtonClickListner(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.btn_add_safty_clovers).performClick();
                }
            });

        }

    }

    /**
     * Re-reads fitness data from Prefs and rebuilds the fitness ring, status message, donut, step
     * count and connection controls. It runs from onResume and from both EventBus subscribers.
     */
    private void refreshFitnessData() {
        // A fresh list filled from Prefs, so a null stored list becomes an empty one and the size
        // checks below stay valid.
        final ArrayList<FitnessCloverData> fitnessCloverDataList = new ArrayList<>();

        fitnessStatusMsg = (TextView) findViewById(R.id
                .fitness_strength_status_msg);

        // Map keyed by "target" and "noOfSteps"; it may be null, and both the percent and the
        // donut handle that case.
        HashMap<String, Integer> fitnessData = Prefs.getFitnessDataMap(this);
        int percentage = computeFitnessPercent(fitnessData);

        ArrayList<FitnessCloverData> fitnessCloverDataList1 = Prefs.getFitnessClovers(getApplicationContext());
        if (fitnessCloverDataList1 != null) {
            fitnessCloverDataList.addAll(fitnessCloverDataList1);
        }

        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        if (fitnessCloverDataList.size() > 0) {

            for (int i = 0; i < fitnessCloverDataList.size(); i++) {
                try {
                    String imageUrl = "";
                    // With id 0, the photo comes from the other side of the from/to pair. If the
                    // current user is the sender, the recipient's photo is used; otherwise the
                    // sender's. A partner id of 0 is counted as missing.
                    if (fitnessCloverDataList.get(i).getId() == 0) {
                        // userId is a string and fromUserId is numeric, so the number is
                        // converted: userId "42" matches fromUserId 42.
                        if (userId.equals(String.valueOf(fitnessCloverDataList.get(i).getFromUserId()))) {
                            if (fitnessCloverDataList.get(i).getToUserId() == 0) {
                                missingCloverCount++;
                            }
                            imageUrl = fitnessCloverDataList.get(i).getToUserDpUrl();
                        } else {
                            if (fitnessCloverDataList.get(i).getFromUserId() == 0) {
                                missingCloverCount++;
                            }
                            imageUrl = fitnessCloverDataList.get(i).getFromUserDpUrl();
                        }
                    } else {
                        imageUrl = fitnessCloverDataList.get(i).getDpUrl();
                    }
                    ImageLoader.loadBitmap(CloveNetworkActivity.this, imageUrl, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            bitmaps.add(bitmap);

                            // Drawn once every clover has delivered a bitmap, for example after
                            // the 3rd of 3 callbacks.
                            if (bitmaps.size() == fitnessCloverDataList.size()) {

                                CircularView circularView = (CircularView) findViewById(R.id
                                        .fitness_circularview);
                                circularView.setObjectsList(bitmaps);
                                circularView.setWillNotDraw(false);

                                circularView.setAddButtonClickListner(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        // The ring's add control clicks the add-fitness-clovers
                                        // button, so both reach the same onClick branch.
                                        findViewById(R.id.btn_add_fitnees_clovers).performClick();
                                    }
                                });
                            }
                        }
                    });
                } catch (final Exception e) {
                    missingCloverCount++;
                    e.printStackTrace();
                }
            }
            // Bands by integer percent: below 70 gives a message with the user's name filled in,
            // above 70 and below 95 a middle message, above 95 a top message. Example: 7,500 of
            // 10,000 steps is 75, so the middle message is shown.
            if (percentage < 70) {
                String name = Prefs.getUserData(this).getName();
                fitnessStatusMsg.setText(
                        String.format(
                                getString(R.string.fitnessmsg_70_hasclovers), name
                        )
                );
            }
            if (percentage > 70 && percentage < 95) {
                fitnessStatusMsg.setText(
                        getString(R.string.fitnessmsg_70_95_hasclovers)
                );

            }
            if (percentage > 95) {
                fitnessStatusMsg.setText(
                        getString(R.string.fitnessmsg_90_hasclovers)
                );

            }
        } else {
            // No clovers: the prompt is shown on the first pass in this process. dialogShown is
            // then true, so the block below sets the no-clover version of the banded message on
            // every pass.
            if (!dialogShown) {
                dialogShown = true;
                IntentNavigator.showFitnessCloverPrompt(this);
            }
            if (dialogShown) {
                if (percentage < 70) {
                    String name = Prefs.getUserData(this).getName();
                    fitnessStatusMsg.setText(
                            String.format(
                                    getString(R.string.fitnessmsg_70), name
                            )
                    );

                }
                if (percentage > 70 && percentage < 95) {
                    fitnessStatusMsg.setText(
                            getString(R.string.fitnessmsg_70_95)
                    );

                }
                if (percentage > 95) {
                    fitnessStatusMsg.setText(
                            getString(R.string.fitnessmsg_90)
                    );
                }
            }
        }

        // Donut range comes from the stored target, and progress from the stored step count.
        DonutProgress donutProgress = (DonutProgress) findViewById(R.id.fitness_circle_progress);

        if (fitnessData != null) {
            // Both values are Integer objects from the map and are unboxed into the donut setters.
            donutProgress.setMax(fitnessData.get("target"));
            donutProgress.setProgress(fitnessData.get("noOfSteps"));
            TextView steps_network = (TextView) findViewById(R.id.steps_network);
            steps_network.setText(fitnessData.get("noOfSteps").toString());
        } else {
            // Without stored data the donut shows 0 of 10,000, and the step label shows "0".
            donutProgress.setMax(10000);
            donutProgress.setProgress(0);
            TextView steps_network = (TextView) findViewById(R.id.steps_network);
            steps_network.setText("0");
        }


        // The connection counts as chosen only when the model exists and its recipient name is not
        // empty.
        final TAUConnectionModel tauConnectionModel = Prefs.getTauConnectionData(this);
        Button change_tau_connection = (Button) findViewById(R.id.change_tau_connection);
        Button btn_think_of_clover = (Button) findViewById(R.id.btn_think_of_clover);
        TextView notYetAccepted = (TextView) findViewById(R.id.not_yet_accepted);


        if (tauConnectionModel != null && !AppUtils.isEmptyString(tauConnectionModel.getRecipientName())) {
            ImageLoader.loadBitmap(this, tauConnectionModel.getRecipientUserDpUrl(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {

                }
            });

            // Status is compared with a string resource. When it matches, the button reads SEND
            // and is wired to onClick, which sends the message.
            if (tauConnectionModel.getRequestStatus().equals(getString(R.string.accepetd))) {
                btn_think_of_clover.setText(getString(R.string.send).toUpperCase());
                btn_think_of_clover.setOnClickListener(this);
            } else {
                btn_think_of_clover.setVisibility(View.GONE);
                notYetAccepted.setVisibility(View.VISIBLE);
                // Pending request: the button is hidden, and the recipient name plus a suffix is
                // shown instead.
                notYetAccepted.setText(tauConnectionModel.getRecipientName() + getString(R.string.not_yet_accepted));
                change_tau_connection.setText(getString(R.string.tau_choose));
            }
            // The change button is hidden whenever a recipient exists, whether or not the request
            // was accepted.
            change_tau_connection.setVisibility(View.GONE);
        } else {
            btn_think_of_clover.setVisibility(View.GONE);
            notYetAccepted.setVisibility(View.GONE);

            change_tau_connection.setText(getString(R.string.clove_not_choosen_msg).toUpperCase());

        }

        // setOnClickListener replaces any earlier listener, so repeated refreshes do not stack
        // handlers.
        findViewById(R.id.change_tau_connection).setOnClickListener(this);
        findViewById(R.id.btn_add_fitnees_clovers).setOnClickListener(this);
        findViewById(R.id.btn_add_safty_clovers).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch checks a different id, so at most one action runs per click.
        int id = view.getId();
        if (id == R.id.change_tau_connection) {
            IntentNavigator.openThinkingAboutYou(this);
        }
        if (id == R.id.btn_add_fitnees_clovers) {
            IntentNavigator.openFitnessNewCloversInvites(this, true);
        }
        if (id == R.id.btn_add_safty_clovers) {
            IntentNavigator.openSafetyDashboard(this, 1, true);
        }
        if (id == R.id.btn_think_of_clover) {
            onThinkOfClover();
        }
    }

    /**
     * Progress is shown first; the success, error and exception paths of the send hide it again.
     */
    private void onThinkOfClover() {
        setProgressVisible(true);
        SendThinkingAboutYou();
    }

    /**
     * Posts the "thinking about you" request with the user id header and an optional location
     * string. On success it marks the send in Prefs and shows a toast naming the recipient.
     */
    private void SendThinkingAboutYou() {
        if (!AppUtils.isNetworkAvailable(CloveNetworkActivity.this)) {
            CloveBaseActivity.makeCloveToastFromResource(CloveNetworkActivity.this, R.string.no_internet_message, Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("x-clove-user-id", Prefs.getUserId(this));
        try {

            JSONObject params = new JSONObject();

            // Location is sent only when the user has turned on sharing; in every other case the
            // field is an empty string.
            if (Prefs.isShareLocation(this)) {
                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

                // Reads the address last saved by LocationAddressTask rather than geocoding again
                // here.
                address = Prefs.getAddress(this);

                if (LocationHelper.isLocationEnabled(this) && address != null) {
                    params.put("location", address);
                } else {
                    params.put("location", "");
                }

                // A disabled GPS provider blanks the location and shows a toast, even if a
                // network-based address was stored.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(this, R.string.location_disable, Toast.LENGTH_LONG).show();
                    params.put("location", "");
                }
            } else {
                params.put("location", "");
            }

            String url = ApiClient.getInstance().getUrl("thinkingAboutYou");
            // Method 1 is Volley's POST; params becomes the JSON body and header adds the user id.
            ApiHeaderRequest request = new ApiHeaderRequest(1,
                    url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            setProgressVisible(false);
                            // Re-reads the connection from Prefs at response time to get the
                            // recipient name for the toast.
                            TAUConnectionModel tauModel = Prefs.getTauConnectionData(CloveNetworkActivity.this);
                            Prefs.markThinkingAboutYouSent(CloveNetworkActivity.this);
                            CloveBaseActivity.makeCloveToast(CloveNetworkActivity.this, getString(R.string.msg_sent_to) + tauModel.getRecipientName(), Toast.LENGTH_LONG).show();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressVisible(false);
                    makeCloveToastFromResource(CloveNetworkActivity.this, R.string.unexpected_error, Toast.LENGTH_LONG).show();
                }
            }, header);
            request.setTag(TAG);
            ApiClient.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            setProgressVisible(false);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * The clover list in the event is not used; the refresh re-reads everything from Prefs.
     */
    @Subscribe
    public void loadCloveFitnessData(ArrayList<FitnessCloverData> clovers) {
        refreshFitnessData();
    }

    /**
     * Registers for EventBus, starts network location updates, and asks for a fitness data update
     * by broadcast. onStop undoes the first two.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        AppUtils.showToast(this, getString(R.string.fetching_location));
        if (ActivityCompat.checkSelfPermission(CloveNetworkActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(CloveNetworkActivity
                .this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 15, this);

        // Sent after EventBus registration, so any event posted from now on can reach this
        // activity's subscribers.
        Intent intent = new Intent();
        intent.setAction("DatabaseOperationBroadCast");
        intent.putExtra("DbOperationType", DbOperationType.UPDATE_FITNESS_DATA);
        sendBroadcast(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart, so no events arrive while the activity is stopped.
        EventBus.getDefault().unregister(this);
        locationManager.removeUpdates(this);
    }

    /**
     * Integer percent with truncation: 6,789 of 10,000 steps gives 678,900 / 10,000 = 67. A null
     * map gives 0.
     */
    private int computeFitnessPercent(HashMap<String, Integer> fitnessData) {
        if (fitnessData != null) {
            int target = fitnessData.get("target");
            int percentage = fitnessData.get("noOfSteps") * 100 / target;
            return percentage;
        } else {
            return 0;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Latitude first, then longitude; geocode reads them in that order.
        new LocationAddressTask().execute(new Double[]{location.getLatitude(), location.getLongitude()});
    }

    /**
     * Empty methods required by LocationListener; only position changes are used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Asks Geocoder for one match. The result is "subLocality, locality" or just the locality.
     * Exceptions are printed, and the text built so far, initially "", is returned.
     */
    private String reverseGeocode(double latitude, double longitude) {
        String addressString = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            List<android.location.Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (null != addresses) {
                android.location.Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append(",");
                }
                addressString = sb.toString();

                // Replaces the address-line text built above, so only the locality parts are
                // returned.
                if (addresses.get(0).getSubLocality() != null) {
                    addressString = addresses.get(0).getSubLocality() + ", " +
                            addresses.get(0).getLocality();
                } else {
                    // Locality can be null here; the return below turns that null into "".
                    addressString = addresses.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Makes the result non-null; saveAddress still removes any literal "null" made by the
        // concatenation above.
        return null != addressString ? addressString : "";
    }

    /**
     * Triggered by FitnessUpdateEvent posts; the event payload is not read.
     */
    @Subscribe
    public void updateFitnessDataOnDashboard(FitnessUpdateEvent fitnessUpdateEvent) {
        refreshFitnessData();
    }

    /**
     * Raw AsyncTask: doInBackground runs reverseGeocode on a worker thread, and onPostExecute
     * stores the text on the main thread. Callers pass a Double array of latitude then longitude.
     */
    class LocationAddressTask extends AsyncTask {
        private String lastAddress;

        private LocationAddressTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because execute receives a Double[] as the whole varargs array, so
            // params keeps that runtime type.
            return geocode((Double[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Receives the String returned by doInBackground.
            saveAddress((String) o);
        }

        protected String geocode(Double... values) {
            lastAddress = reverseGeocode(values[0], values[1]);

            return lastAddress;
        }

        protected void saveAddress(String addres) {
            address = addres;
            // A null address means nothing is saved, and the earlier stored address stays in
            // Prefs.
            if (address != null && getApplicationContext() != null) {
                // Removes literal "null" text left by concatenating a null locality: "Sub, null"
                // is saved as "Sub, ".
                if (!address.contains("null")) {
                    Prefs.saveAddress(getApplicationContext(), address);
                } else {
                    address = address.replaceAll("null", "");
                    Prefs.saveAddress(getApplicationContext(), address);
                }
            }
        }
    }
}
