/*
 * Shows an incoming panic alert to a helper and tracks the rescue on a map. onCreate reads the
 * SharedLocation from the launching intent, persists it, and parses the needy's start coordinates.
 * It sends a first location request, then wakes a dark screen with a siren for 10 seconds and adds
 * a PanicSosFragment. Once showMapView runs, a SupportMapFragment replaces it, and onMapReady
 * draws a circle around the needy and starts polling the server every 10 seconds. Each OK response
 * rebuilds the markers, the nearest-helper line, the counts, the safety prompt and the driving
 * estimate. An error response saying the panic ended stops polling and offers to close.
 */
package lanvivel.commons.panicflow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.renvaria.android.titanconnected.R;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import unnamed.CloveUser;
import unnamed.DirectionsParser;
import unnamed.ImageLoader;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import unnamed.MarkerInfoDialog;
import unnamed.PanicMessagePersister;
import unnamed.PanicSosFragment;
import com.google.android.gms.maps.GoogleMap;
import unnamed.RouteTask;
import unnamed.SharedLocation;
import unnamed.StringApiRequest;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.support.v4.app.FragmentTransaction;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Listens for clicks on the call button, the driving button and the nearest-user name, and
 * receives the GoogleMap from the SupportMapFragment created in showMapView.
 */
public class PanicHandlerActivity extends CloveBaseActivity implements
		View.OnClickListener, OnMapReadyCallback {

	private static final Map<String, String> STRING_EXTRAS = new HashMap<String, String>();

	/**
	 * Filled by parseNeedyCoordinates from the panic message and sent with every location request
	 * and the delete request.
	 */
	private String panicCode;
	/**
	 * Holds the needy's user id from the message, not a panic id; it builds the photo URL and is
	 * passed to MarkerInfoDialog.
	 */
	private String panicId;
	private String needyName;
	/**
	 * Read from Prefs; it is compared with user ids from the server to find this helper's own
	 * entry.
	 */
	private String thisUserId; // this usersId
	/**
	 * Set true in parseNeedyCoordinates; showing the rescued dialog requires it.
	 */
	private boolean hasPanicData;

	ImageView userPhoto;
	TextView needyNameText, nearestUserNameText, kmsAwayText, drivingDistText,
			networkCountText, cloveCountText, cloveUsersText, needyNetworkText;

	SupportMapFragment mapFragment;
	private GoogleMap googleMap;
	/**
	 * Polling period in milliseconds for fetchAllLocations, so 10 seconds.
	 */
	private final int refreshInterval = 10 * 1000;
	private final int iconSize = 125;

	/**
	 * Created only in onMapReady when the needy's start coordinates parsed; while null, poll
	 * responses are ignored and the camera listener returns early.
	 */
	Circle radiusCircle;

	public Bitmap mapPhoto = null;

	/**
	 * Distance in metres from the needy to the nearest other user, with 100000000 as a sentinel.
	 * If a response lists no users, the label shows 100000000 / 1000 * 4 = 400000 mins and
	 * 100000.00 km.
	 */
	float nearestDistance = 100000000;
	/**
	 * nearestUserId and nearestUserName are not cleared between responses, so they keep the last
	 * winner when a later response lists nobody.
	 */
	String nearestUserId = null, nearestUserName;
	Marker nearestMarker;

	/**
	 * False on every new instance, so onCreate takes the branch that adds PanicSosFragment.
	 */
	boolean initialized = false;

	MediaPlayer policeSiren;
	Handler sirenHandler = new Handler();
	Handler wakeHandler = new Handler();

	/**
	 * Checked by the refresh runnable before it reposts itself; stopRefreshing sets it so a run
	 * already under way does not schedule another.
	 */
	boolean paused = false;

	String needyPhone = null;

	/**
	 * Start at 0.0, then parseNeedyCoordinates sets them from the message or to null when missing
	 * or unparseable. Each OK server response overwrites them.
	 */
	Double needyLatitude = 00.000000, needyLongitude = 00.000000;
	Double selfLatitude = 00.000000, selfLongitude = 00.000000;
	/**
	 * Becomes true once this helper's own entry appears in otherUserData; until then the driving
	 * button only shows a toast.
	 */
	boolean locationKnown = false;
	/**
	 * Radius in metres used for the counts and their header, starting at 10000 and replaced on
	 * every camera change.
	 */
	float searchRadius = 10000f;

	Handler refreshHandler = new Handler();
	/**
	 * Maps each marker now on the map to its user. It is emptied and refilled on every OK
	 * response, so marker clicks and counts always use the latest poll.
	 */
	HashMap<Marker, CloveUser> markerData = new HashMap<Marker, CloveUser>();

	/**
	 * -1 means the prompt was never postponed; dismissSafetyDialog stores the time, and the prompt
	 * may return 300000 ms (5 minutes) later.
	 */
	long lastSafeCheck = -1;// last time the user postponed the safety check;
							// the check occurs within 10 metres of the needy

	PowerManager.WakeLock wakeLock; // wakelock for acquiring the screen
	/**
	 * Disabled in acquireWakeLock and re-enabled in onDestroy.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Tag shared by the wake lock and the keyguard lock.
	 */
	private String wakeTag = "CLOVE_NET";

	/**
	 * A 75x75 copy of the needy's photo, loaded asynchronously; until it arrives the needy marker
	 * uses the default pin.
	 */
	private Bitmap userBitmap = null;

	/**
	 * safetyDialogShown stops a second safety prompt from being stacked on an open one;
	 * dismissSafetyDialog clears it.
	 */
	private Dialog safetyDialog;
	private PanicSosFragment panicMapFragment;
	private boolean safetyDialogShown = false;
	/**
	 * Tells the first request's callback whether to parse at once or leave the cached JSON for
	 * onMapReady.
	 */
	private boolean mapReady = false;

	/**
	 * Set when the rescued dialog opens so repeated error responses do not open it again.
	 */
	private boolean rescuedDialogShown = false;

	@Override
	public void onCreate(Bundle bundle) {
		// Runs in this order: read and persist the message, parse coordinates, request locations,
		// bind views, load the photo, wake and alert, and place the first fragment.
		super.onCreate(bundle);
		setContentView(R.layout.activity_panic_handler);
		if (getActionBar() != null) {
			getActionBar().hide();
		} else if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// A launch without the "panic-message-key" extra yields null, and the activity finishes
		// before any view or request is set up.
		panicMessage = readPanicMessage(getIntent());

		if (panicMessage == null) {
			finish();
			return;
		}
		// The saved copy stays until clearPanicState removes it on one of the exit paths.
		PanicMessagePersister.savePanicMessage(PanicHandlerActivity.this,
				panicMessage);

		// With mapReady false, a response that arrives before the map exists is only cached in
		// allLocationsJson.
		mapReady = false;
		parseNeedyCoordinates();// must be called after reading the data

		// thisUserId, which this request sends, is set by parseNeedyCoordinates just above.
		fetchPanicLocations();// this is async .. will call parse when done

		userPhoto = (ImageView) findViewById(R.id.iv_user_photo);
		userPhoto.setTag(null);
		needyNameText = (TextView) findViewById(R.id.tv_needy_name_needs_help);
		nearestUserNameText = (TextView) findViewById(R.id.tv_nearest_user_name);
		kmsAwayText = (TextView) findViewById(R.id.tv_kms_away);
		networkCountText = (TextView) findViewById(R.id.tv_network_count);
		cloveCountText = (TextView) findViewById(R.id.tv_clove_count);
		drivingDistText = (TextView) findViewById(R.id.tv_driving_dist);
		cloveUsersText = (TextView) findViewById(R.id.tv_clove_users);
		needyNetworkText = (TextView) findViewById(R.id.tv_needy_network);
		findViewById(R.id.bt_call).setOnClickListener(this);
		findViewById(R.id.bt_start_driving)
				.setOnClickListener(this);
		findViewById(R.id.bt_start_driving).setTag(null);
		nearestUserNameText.setOnClickListener(this);

		// The photo URL uses panicId, so this must come after parseNeedyCoordinates.
		loadUserPhoto();

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only a dark screen triggers waking and the siren; both are undone by handlers after 10 *
		// 1000 ms.
		if (!powerManager.isScreenOn() && !initialized) {
			acquireWakeLock();
			wakeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The wake lock may already be gone, so it is released only while still held.
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}

				}
			}, 10 * 1000);
			playPoliceSiren();
			sirenHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// showMapView may already have stopped and nulled the siren, and
					// playPoliceSiren may have failed to start it, so both are checked.
					if (policeSiren != null && policeSiren.isPlaying()) {
						policeSiren.stop();
						policeSiren.release();
						policeSiren = null;
					}

				}
			}, 10 * 1000);

		}
		// Vibrates for 3000 ms on every creation, whether or not the screen was dark.
		vibratePhone();
		if (initialized == false) {
			hideMapPanels();

			initialized = true;
			// PanicSosFragment gets the same message and this user's id; showMapView later
			// replaces it in the same map_holder container.
			Bundle b = new Bundle();
			b.putSerializable("panic-message-key", panicMessage);
			b.putString("SHARED_USER_ID", thisUserId);
			panicMapFragment = new PanicSosFragment();
			panicMapFragment.setArguments(b);
			getSupportFragmentManager().beginTransaction().add(R.id.map_holder,
					panicMapFragment).commit();
		} else {
			showMapView();
		}

	}

	/**
	 * Also fills the user and panic identifiers that later requests need. Any parse failure sets
	 * both needy coordinates to null, which skips the circle in onMapReady and the needy keys in
	 * the marker dialog.
	 */
	private void parseNeedyCoordinates() {
		thisUserId = Prefs.getUserId(getApplicationContext());
		panicCode = panicMessage.getPanicCode();
		panicId = panicMessage.getUserId();
		needyName = panicMessage.getName();
		hasPanicData = true;

		String lat = panicMessage.getLatitude();
		String lng = panicMessage.getLongitude();
		if (lat != null && lng != null) {
			try {
				needyLatitude = Double.parseDouble(lat);
				needyLongitude = Double.parseDouble(lng);

			} catch (Exception e) {
				needyLatitude = null;
				needyLongitude = null;
			}
		} else {
			needyLatitude = null;
			needyLongitude = null;
		}
	}

	/**
	 * Returns null when the extra is absent; a value of another type would fail the cast.
	 */
	private SharedLocation readPanicMessage(Intent intent) {
		return (SharedLocation) intent
				.getSerializableExtra("panic-message-key");
	}

	@Override
	public void onNewIntent(Intent intent) {
		// this is when activity is already in memory and
		// a new intent comes up.
		if (panicMessage != null) {
			SharedLocation newMessage = readPanicMessage(intent);

			newMessage.getPanicCode().equals(panicMessage.getPanicCode());
		}
		// panicMessage is not replaced here, so the screen keeps following the alert it was
		// created with.
		super.onNewIntent(intent);
	}

	private void vibratePhone() {

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 3000 ms.
		vibrator.vibrate(3000);
	}

	private void loadUserPhoto() {
		// The same URL feeds the on-screen photo and a 75x75 bitmap for the needy's map marker;
		// the bitmap arrives asynchronously.
		String photoUrl = ApiClient.getInstance().buildUrl("user/" + panicId);
		ImageLoader.load(this, userPhoto, photoUrl);
		ImageLoader.loadBitmap(this, photoUrl, new SimpleTarget<Bitmap>(
				75, 75) {

			@Override
			public void onResourceReady(Bitmap resource,
					GlideAnimation<? super Bitmap> transition) {
				userBitmap = resource;
			}
		});
	}

	/**
	 * These three panels stay hidden while PanicSosFragment is shown; showMapPanels reveals them.
	 */
	private void hideMapPanels() {
		findViewById(R.id.ll_needy_name_holder).setVisibility(View.GONE);
		findViewById(R.id.ll_nearest_to_needy).setVisibility(View.GONE);
		findViewById(R.id.ll_bottom_bar).setVisibility(View.GONE);

	}

	private void showMapPanels() {
		findViewById(R.id.ll_needy_name_holder).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_nearest_to_needy).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_bottom_bar).setVisibility(View.VISIBLE);

		// Brings back the action bar that onCreate hid.
		if (getActionBar() != null) {
			getActionBar().show();
		} else if (getSupportActionBar() != null) {
			getSupportActionBar().show();
		}
	}

	@SuppressWarnings("deprecation")
	public void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, wakeTag);
		wakeLock.acquire();

		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock(wakeTag);
		keyguardLock.disableKeyguard();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

			}
		});
	}

	/**
	 * Checks connectivity and GPS, reveals the panels, and stops any siren still playing. It then
	 * swaps the fragment for a SupportMapFragment, whose getMapAsync ends in onMapReady.
	 */
	public void showMapView() {

		showOfflineDialog();
		showGpsDialog();
		showMapPanels();

		needyNameText.setText(needyName
				+ " "
				+ getResources().getString(
						R.string.needy_needs_help));

		if (policeSiren != null && policeSiren.isPlaying()) {
			policeSiren.stop();
			policeSiren.release();
			policeSiren = null;
		}
		mapFragment = SupportMapFragment.newInstance();

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.map_holder, mapFragment);
		transaction.commit();
		mapFragment.getMapAsync(this);

	}

	/**
	 * Each dialog field is non-null while its dialog is pending and is reset to null in the OK
	 * handler, so a later check can show it again.
	 */
	AlertDialog gpsDialog = null;

	AlertDialog networkDialog = null;

	private void showGpsDialog() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Shown only when the GPS provider is off and no GPS dialog is pending; it cannot be
		// cancelled, so OK leads to location settings.
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& gpsDialog == null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					PanicHandlerActivity.this);

			alertDialogBuilder
					.setTitle("Enable GPS")
					.setMessage(
							"You need to enable GPS for best results.  Please enable GPS in next screen")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
									gpsDialog = null;
								}
							});

			gpsDialog = alertDialogBuilder.create();
			gpsDialog.show();
		}

	}

	private void showOfflineDialog() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		// Null network info counts as offline, as does a network that is neither connected nor
		// connecting.
		boolean isOnline = activeNetInfo != null
				&& activeNetInfo.isConnectedOrConnecting();
		if (!isOnline && networkDialog == null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					PanicHandlerActivity.this);

			alertDialogBuilder
					.setTitle("Not Online")
					.setMessage(
							"You need to be online for optimal functioning.  Please enable internet in next screen")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
									networkDialog = null;
								}
							});

			networkDialog = alertDialogBuilder.create();
			networkDialog.show();

		}
	}

	/**
	 * Each doubling of the radius above 500 m lowers the zoom by one level from 16, truncated
	 * toward zero. For 10000 m: 10000 / 500 = 20, log2 20 ≈ 4.32, 16 - 4.32 = 11.68, giving 11. A
	 * 500 m radius gives 16.
	 */
	private int computeZoomLevel(double radius) {
		double zoomLevel = 16 - Math.log(radius / 500) / Math.log(2);
		return (int) zoomLevel;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;
		googleMap.setTrafficEnabled(false);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.setBuildingsEnabled(true);

		// Without start coordinates no circle is made, so radiusCircle stays null and later poll
		// responses are skipped.
		if (needyLatitude != null && needyLongitude != null) {
			radiusCircle = googleMap.addCircle(new CircleOptions()
					.center(new LatLng(needyLatitude, needyLongitude))
					.radius(10000.0)
					.strokeWidth(0.0F)
					.fillColor(Color.argb(25, 0, 0, 255)));
			radiusCircle.setVisible(true);

			CameraPosition position = new CameraPosition.Builder()
					.target(new LatLng(needyLatitude, needyLongitude))
					.zoom(computeZoomLevel(radiusCircle.getRadius()))
					.build();
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
		}
		// The flag is set before the cached JSON is parsed, so the first request's callback parses
		// directly if it finishes later.
		mapReady = true;
		if (allLocationsJson != null) {
			parseLocationResponse(allLocationsJson);
		}
		// Starts the 10-second polling; poll responses are used only now that googleMap is set.
		startRefreshing();

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				showMarkerDetails(marker);
				// Returning true consumes the click, so the map shows MarkerInfoDialog instead of
				// its own info window.
				return true;
			}
		});

		googleMap
		.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				// Without the needy's start coordinates onMapReady made no circle to fit.
				if (radiusCircle == null) {
					return;
				}
				// HERE, WE CAN DRAW THE CIRCLE AROUND THE
				// NEEDY AND REFRESH IT
				// THOSE USERS INSIDE OF IT ARE "NEARBY"
				LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

				float[] distance = new float[3];
				Location.distanceBetween(bounds.southwest.latitude,
						bounds.southwest.longitude,
						bounds.southwest.latitude,
						bounds.northeast.longitude,
						distance);
				float distW = distance[0];
				Location.distanceBetween(bounds.southwest.latitude,
						bounds.southwest.longitude,
						bounds.northeast.latitude,
						bounds.southwest.longitude,
						distance);
				float distH = distance[0];

				// The radius is 80% of the longer visible side, halved. A view 5000 m wide and
				// 8000 m tall gives 8000 * 0.80 / 2 = 3200 m.
				float radius = (float) (((distW < distH) ? distH
						: distW) * 0.80) / 2;

				// Re-centred on the latest needy coordinates, which server responses may have
				// moved since the circle was drawn.
				radiusCircle.setCenter(new LatLng(needyLatitude,
						needyLongitude));
				radiusCircle.setRadius(radius);
				searchRadius = radius;
				updateCounts();
			}
		});

	}

	private void showMarkerDetails(Marker marker) {
		// Sends MarkerInfoDialog the clicked marker's user and position plus the panic context.
		// Needy coordinates are added only when known.
		MarkerInfoDialog dialog = new MarkerInfoDialog();

		Bundle b = new Bundle();
		b.putString("userid", markerData.get(marker).getUserId());
		b.putString("username", markerData.get(marker).getName());
		b.putString("panic-username", needyName);
		b.putString("panic-id", panicId);
		b.putString("panic-code", panicCode);
		b.putString("this-user-id", thisUserId);
		b.putDouble("latitude-key", marker.getPosition().latitude);
		b.putDouble("longitude-key", marker.getPosition().longitude);
		if (needyLatitude != null && needyLongitude != null) {
			b.putDouble("needy-latitude-key", needyLatitude);
			b.putDouble("needy-longitude-key", needyLongitude);
		}
		// The needy's marker is the one parseLocationResponse tags with "I_am_Needy_83298932". The
		// substring checks let one type string set several flags.
		if (markerData.get(marker).getType().contains("I_am_Needy_83298932")) {
			b.putBoolean("is-needy-key", true);
		}
		if (markerData
				.get(marker)
				.getType()
				.contains("NM")) {
			b.putBoolean("is-nominee-key", true);
		}
		if (markerData.get(marker).getType().contains("TN")) {
			b.putBoolean("is-temp-nominee-key", true);
		}
		// Marks the entry for the user running this screen.
		if (thisUserId.equals(markerData.get(marker).getUserId())) {
			b.putBoolean("is-me-key", true);
		}

		dialog.setArguments(b);
		dialog.show(getFragmentManager(), "mydialog");
	}

	/**
	 * A point exactly on the circle's edge counts as inside. radiusCircle must be non-null, which
	 * updateCounts relies on.
	 */
	boolean isWithinRadius(Double latitude, Double longitude) {
		float[] distance = new float[3];
		Location.distanceBetween(latitude,
				longitude,
				radiusCircle.getCenter().latitude,
				radiusCircle.getCenter().longitude,
				distance);
		return distance[0] > radiusCircle.getRadius() ? false : true;
	}

	private void startRefreshing() {

		paused = false;
		// Fetches once immediately, then once per refreshInterval through a runnable that reposts
		// itself while not paused.
		fetchAllLocations();
		try {
			refreshRunnable = new Runnable() {
				@Override
				public void run() {
					if (!paused) {
						fetchAllLocations();
						refreshHandler.postDelayed(refreshRunnable,
								refreshInterval);

					}
				}

			};
			refreshHandler.postDelayed(refreshRunnable, refreshInterval);

		} catch (Exception e) {
		}
	}

	private void stopRefreshing() {
		// Removing the pending post and setting paused together stop both the next scheduled run
		// and any repost from a run already under way.
		refreshHandler.removeCallbacks(refreshRunnable);
		paused = true;
	}

	private Runnable refreshRunnable = null;

	@Override
	public void onStop() {
		// Polling stops while the activity is not visible and resumes in onStart; responses that
		// arrive before the map and circle exist are dropped.
		stopRefreshing();
		super.onStop();
	}

	@Override
	public void onStart() {
		startRefreshing();
		super.onStart();

	}

	@Override
	public void onDestroy() {
		// Restores the keyguard disabled by acquireWakeLock, if that ran.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; only the exit dialog's exit button finishes it.
		showExitDialog();
	}

	Gson jsonParser = new Gson();
	/**
	 * The alert that launched this instance; parseNeedyCoordinates, fetchPanicLocations and
	 * showExitDialog all read it.
	 */
	SharedLocation panicMessage = null;

	// this method goes periodically to the server to check status.
	private void fetchAllLocations() {

		JSONObject params = new JSONObject();
		try {
			// A JSONObject put with a string key does not fail, so the empty catch is never
			// reached here.
			params.put("panicCode", panicCode);
			params.put("userID", thisUserId);

		} catch (Exception e) {
		}

		ApiRequest request = new ApiRequest(
				1,
				ApiClient
				.getInstance()
				.buildUrl(
						"getalllocation"),
						params,
						new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Responses are dropped until both the map and the circle exist, and
						// errors are ignored; the next tick simply tries again.
						if (response != null && googleMap != null && radiusCircle != null) {
							parseLocationResponse(response.toString());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

				});
		ApiClient.getInstance().addRequest(request);
	}

	protected void parseLocationResponse(String response) {
		// here, parse response and fill values
		JsonParser elementParser = new JsonParser();
		Gson jsonParser = new Gson();
		CloveUser firstClove;
		// parse the response for any errors and stuff
		try {
			// toString on a Gson string element keeps its quotes, so contains rather than equals
			// is used to match "OK".
			String responseKey = elementParser.parse(response)
					.getAsJsonObject().get("status").toString();
			if (responseKey.contains("OK")) {
				// Every OK response clears all old markers first, so the map shows only the latest
				// positions.
				for (Marker marker : markerData.keySet()) {
					marker.remove();
				}
				markerData.clear();

				JsonElement panicMasterDataElement = elementParser
						.parse(response)
						.getAsJsonObject()
						.get("data")
						.getAsJsonObject()
						.get("panicMasterData");
				// The needy's own marker is built from panicMasterData and given the
				// "I_am_Needy_83298932" type, which the counts ignore and showMarkerDetails
				// detects.
				firstClove = new CloveUser(panicMasterDataElement.getAsJsonObject()
						.get("userId").getAsString(), panicMasterDataElement
						.getAsJsonObject().get("panicCode").getAsString(),
						panicMasterDataElement.getAsJsonObject()
						.get("latitude").getAsString(),
						panicMasterDataElement.getAsJsonObject()
						.get("longitude").getAsString(),
						panicMasterDataElement.getAsJsonObject()
						.get("userId").getAsString(),
						"I_am_Needy_83298932",
						panicMasterDataElement.getAsJsonObject()
						.get("panicUser").getAsJsonObject()
						.get("name").getAsString());
				// Once set, the call button dials this number instead of showing a toast.
				needyPhone = panicMasterDataElement.getAsJsonObject()
						.get("panicUser").getAsJsonObject()
						.get("mobileNumber").getAsString();

				// The server's coordinates replace the message's, and the circle follows them.
				needyLatitude = panicMasterDataElement.getAsJsonObject().get("latitude").getAsDouble();
				needyLongitude = panicMasterDataElement.getAsJsonObject().get("longitude").getAsDouble();

				radiusCircle.setCenter(new LatLng(needyLatitude, needyLongitude));
				Marker currentMarker = null;
				// Uses the needy's photo once loadUserPhoto delivers it; otherwise a default pin
				// with hue 30.
				if (userBitmap != null) {
					MarkerOptions opt = new MarkerOptions()
					.position(new LatLng(needyLatitude,
							needyLongitude))
							.icon(BitmapDescriptorFactory
									.fromBitmap(userBitmap));
					currentMarker = googleMap.addMarker(opt);

				} else {
					MarkerOptions opt = new MarkerOptions()
					.position(new LatLng(needyLatitude,
							needyLongitude))
							.icon(BitmapDescriptorFactory
									.defaultMarker(30.0F));
					currentMarker = googleMap.addMarker(opt);
				}
				markerData.put(currentMarker, firstClove);

				JsonArray otherUsers = elementParser
						.parse(response)
						.getAsJsonObject()
						.get("data")
						.getAsJsonObject()
						.getAsJsonArray("otherUserData");

				// parse each below
				nearestDistance = 100000000;
				// Types "NM" and "TN" get the nominee face; any other type gets the plain face.
				for (JsonElement user : otherUsers) {
					CloveUser clove = jsonParser
							.fromJson(user, CloveUser.class);

					Marker newMarker;
					if (clove.getType().equals("NM")
							|| clove.getType().equals("TN")) {
						MarkerOptions opt = new MarkerOptions()
						.position(new LatLng(user
								.getAsJsonObject()
								.get("latitude")
								.getAsDouble(),
								user.getAsJsonObject()
										.get("longitude").getAsDouble()))
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.face_nominee));
						newMarker = googleMap.addMarker(opt);
					} else {
						MarkerOptions opt = new MarkerOptions()
						.position(new LatLng(user
								.getAsJsonObject()
								.get("latitude")
								.getAsDouble(),
								user.getAsJsonObject()
										.get("longitude").getAsDouble()))
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.face));
						newMarker = googleMap.addMarker(opt);
					}
					markerData.put(newMarker, clove);
					// result[0] is the straight-line distance in metres from the needy to this
					// user.
					float[] result = new float[1];
					Location.distanceBetween(needyLatitude,
							needyLongitude,
							user.getAsJsonObject().get("latitude").getAsDouble(),
							user.getAsJsonObject().get("longitude").getAsDouble(),
							result);
					// nearestDistance was reset to 100000000 above, so the first user in the list
					// always wins and closer ones replace it. With users at 800 m then 300 m, the
					// 300 m user ends up nearest.
					if (nearestUserId == null
							|| nearestDistance > result[0]) {
						nearestDistance = result[0];
						nearestUserId = clove.getUserId();
						if (nearestUserId.equals(thisUserId)) {
							nearestUserName = "YOU";
						} else {
							nearestUserName = clove.getName();
						}

						nearestMarker = newMarker;
					}
					// For this helper's own entry, the safety prompt fires within 10 m of the
					// needy if never postponed or postponed at least 300000 ms ago. Postponed at t
					// and still within 10 m at t + 4 min, it stays hidden; at t + 5 min it fires.
					// Moving beyond 10 m clears the postponement.
					if (clove.getUserId().equals(thisUserId)) {

						if ((lastSafeCheck == -1 || (System
								.currentTimeMillis() - lastSafeCheck) >= 300000L)
								&& result[0] <= 10) {
							showSafetyDialog();
						} else {
							if (result[0] > 10) {
								lastSafeCheck = -1; // revert for a future
													// popup
							}
						}
						// Own position enables the driving button and starts a route download on
						// every poll.
						locationKnown = true;
						selfLatitude = user
								.getAsJsonObject()
								.get("latitude")
								.getAsDouble();
						selfLongitude = user
								.getAsJsonObject()
								.get("longitude")
								.getAsDouble();
						String url = DirectionsParser
								.buildDirectionsUrl(selfLatitude,
										selfLongitude,
										needyLatitude,
										needyLongitude);
						// With a null map, RouteDownloadTask hands RouteTask only the text view
						// that shows the driving distance.
						new RouteDownloadTask(null, drivingDistText)
						.execute(url);
					}
				}

			} else {
				// Non-OK responses are checked for an ended panic; "is not active" shows the
				// dialog's default text, and "was rescued by" shows the server's message.
				if (elementParser.parse(response)
						.getAsJsonObject().get("status").toString()
						.contains("ERROR")) {
					// check whether the panic session expired or the needy was rescued
					String error = elementParser
							.parse(response)
							.getAsJsonObject()
							.get("message")
							.toString();
					if (error != null) {
						if (error.contains("is not active")) {
							stopRefreshing();
							if (hasPanicData && !rescuedDialogShown) {
								showRescuedDialog(null);
							}
						} else if (error
								.contains("was rescued by")) {
							stopRefreshing();
							if (hasPanicData && !rescuedDialogShown) {
								showRescuedDialog(error);
							}
						}
					}
				}

			}
			// Runs after error responses too, so the previous nearest values are shown again. Time
			// assumes 4 minutes per km: 2500 m gives 10 mins and 2.50 km.
			nearestUserNameText.setText(nearestUserName);
			kmsAwayText.setText(String.format("%d mins, %.2f %s",
					((int) (nearestDistance / 1000.0 * 4.0)),
					nearestDistance / 1000.0,
					getResources().getString(
							R.string.kms_away)));
			updateCounts();

		} catch (Exception ex) {
			// Any missing field aborts the rebuild part way, leaving only the markers added before
			// the failure.
			makeCloveToast(this, "Error loading map data",
					Toast.LENGTH_LONG);
			ex.printStackTrace();
		}

	}

	private void showSafetyDialog() {
		// The yes button ends the panic through deletePanicScenario, and the other button
		// postpones the prompt through dismissSafetyDialog. Both outside touches and back are
		// blocked.
		if (!safetyDialogShown) {
			// safety dialog not already shown.. lets show it
			// the user is near the needy
			safetyDialog = new Dialog(PanicHandlerActivity.this);
			safetyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			safetyDialog
			.setContentView(R.layout.user_near_needy_dialog);
			safetyDialog.setTitle("Is Needy Is Safe ?");

			// set the custom dialog buttons
			Button safe_button = (Button) safetyDialog
					.findViewById(R.id.yes_button);
			Button action_button = (Button) safetyDialog
					.findViewById(R.id.check_after15_minutes);

			safe_button.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deletePanicScenario();
				}
			});

			action_button
			.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// this will set lastSafeCheck
					dismissSafetyDialog();
				}
			});

			safetyDialogShown = true;
			safetyDialog.show();
			safetyDialog.setCancelable(false);
		}
	}

	/* this is when the use marks the needy safely saved */
	private void deletePanicScenario() {
		// Path built from panicCode and thisUserId.
		String dbUrl = "deletepanicscenario/"
				+ panicCode + "/" + thisUserId;// panicCode/thisUserid
		StringApiRequest panicDeleteRequest = new StringApiRequest(
				2,
				dbUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						makeCloveToast(
								PanicHandlerActivity.this,
								getResources()
								.getString(
										R.string.you_saved_needy)
										+ " " + needyName,
										Toast.LENGTH_LONG).show();
						// On success the persisted message and polling are cleared before the
						// screen closes. On failure only a toast appears, and the safety dialog
						// stays open to retry.
						clearPanicState();
						safetyDialog.dismiss();
						finish();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						makeCloveToast(
								PanicHandlerActivity.this,
								"Error occured , Check your intenet connection and try again",
								Toast.LENGTH_LONG).show();
					}
				});

		ApiClient.getInstance().addRequest(panicDeleteRequest);

	}

	private void dismissSafetyDialog() {
		if (safetyDialogShown) {
			safetyDialogShown = false;
			safetyDialog.dismiss();
		}
		// The postponement time is recorded even when no dialog was open.
		lastSafeCheck = System.currentTimeMillis();
	}

	/**
	 * Header radius shown in km with one decimal, so 3200 m reads "3.2". Markers inside the circle
	 * count as network for "NM"/"TN" and as clove users for "NR"; other types are not counted.
	 */
	private void updateCounts() {

		// show user how many people are inside this radius
		cloveUsersText
		.setText(String.format("Clove users in %.1f kms",
				(searchRadius / 1000)));
		needyNetworkText.setText(String.format("%s's network", needyName,
				(searchRadius / 1000)));

		int networkCount = 0;
		int cloveCount = 0;
		for (Marker marker : markerData.keySet()) {
			if (isWithinRadius(marker.getPosition().latitude,
					marker.getPosition().longitude)) {

				if (markerData.get(marker).getType()
						.equals("NM")
						|| markerData.get(marker).getType()
						.equals("TN"))

				{
					// count it as nominee
					networkCount++;
				} else if (markerData.get(marker).getType()
						.equals("NR"))
				{
					// count as clove user
					cloveCount++;
				}
			}
		}

		networkCountText.setText(String
				.format("%d users", (networkCount)));
		cloveCountText
		.setText(String.format("%d users", (cloveCount)));

	}

	public void playPoliceSiren() {
		// Plays the asset police.mp3 looped at full volume until the 10-second handler or
		// showMapView stops it. On failure only the stack trace is printed, and the player stays
		// non-null without playing.
		policeSiren = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getAssets()
					.openFd("police.mp3");
			policeSiren.setDataSource(
					afd.getFileDescriptor(),
					afd.getStartOffset(),
					afd.getLength());

			afd.close();
			policeSiren.prepare();
			policeSiren.setVolume(1.0f, 1.0f);
			policeSiren.setLooping(true);
			policeSiren.start();

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onClick(View v) {
		// Opens directions from this helper's last known position to the needy in the maps app,
		// with coordinates formatted to 4 decimals.
		if (v.getId() == R.id.bt_start_driving) {

			if (locationKnown == false) {
				makeCloveToast(this,
						"Your location is still being determined ......",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(String.format(
								"http://maps.google.com/maps?saddr=%.4f,%.4f&daddr=%.4f,%.4f",
								selfLatitude,
								selfLongitude,
								needyLatitude,
								needyLongitude)));
				intent.setClassName(
						"com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				startActivity(intent);
			}
		} else if (v.getId() == R.id.bt_call) {
			if (needyPhone == null) {
				makeCloveToast(this,
						"Retrieving phonenumber ......", Toast.LENGTH_SHORT)
						.show();
			} else {
				// ACTION_CALL dials at once rather than opening the dialer, which needs the
				// CALL_PHONE permission.
				startActivity(new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + needyPhone.trim())));
			}
		} else if (v.getId() == R.id.tv_nearest_user_name) {
			// Opens the same details dialog as tapping the nearest user's marker.
			if (nearestMarker != null) {
				showMarkerDetails(nearestMarker);
			}

		}

	}

	/**
	 * Reads the whole body into one string with line breaks dropped. Exceptions while reading are
	 * swallowed, so the result may be empty or partial. It runs on RouteDownloadTask's background
	 * thread.
	 */
	private String downloadUrl(String url) throws IOException {

		String data = "";

		InputStream iStream = null;
		HttpURLConnection urlConnection = null;

		try {
			URL parsedUrl = new URL(url);

			// this will open the URL connection to the
			// target server
			urlConnection = (HttpURLConnection) parsedUrl.openConnection();

			// opening the connection
			urlConnection.connect();

			// read data from the connection
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();
			String singleLine;
			while ((singleLine = br.readLine()) != null)
				sb.append(singleLine);

			data = sb.toString();
			br.close();

		} catch (Exception e) {
		} finally {
			iStream.close();
			urlConnection.disconnect();

		}
		return data;
	}

	/**
	 * Downloads directions JSON off the main thread, then passes it to RouteTask with the given
	 * map and text view.
	 */
	class RouteDownloadTask extends AsyncTask<String, Void, String> {

		GoogleMap map;
		TextView distanceText;

		public RouteDownloadTask(GoogleMap g_map, TextView distance) {
			map = g_map;
			distanceText = distance;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];

			String response = "";
			try {
				response = downloadUrl(url);
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String directionsJson) {
			super.onPostExecute(directionsJson);

			new RouteTask(map, distanceText).execute(directionsJson);

		}
	}

	/**
	 * One-shot first request. Clearing the cache first means onMapReady never parses a stale
	 * response; the result is parsed at once if the map is ready, otherwise onMapReady parses it.
	 */
	private void fetchPanicLocations() {

		JSONObject params = new JSONObject();
		allLocationsJson = null;
		try {
			params.put("panicCode", panicMessage.getPanicCode());
			params.put("userID", thisUserId);

		} catch (Exception e) {
		}

		ApiRequest request = new ApiRequest(
				1,
				ApiClient
				.getInstance()
				.buildUrl(
						"getalllocation"),
						params,
						new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							allLocationsJson = response.toString();
							if (mapReady) {
								parseLocationResponse(allLocationsJson);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

				});
		ApiClient.getInstance().addRequest(request);
	}

	/**
	 * Asks whether to leave the alert, appending the needy's name and " ?" to the layout's text.
	 * Exit clears the persisted message and polling, then finishes; cancel only closes the dialog.
	 */
	private void showExitDialog() {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ignore_the_needy_panic_dialog);

		Button exit_panic_button = (Button) dialog
				.findViewById(R.id.panic_exit_dialog_exit_panic_button);
		Button action_button = (Button) dialog
				.findViewById(R.id.panic_exit_dialog_cancel_button);
		TextView infoText = (TextView) dialog
				.findViewById(R.id.panic_exit_dialog_info_tv);
		infoText.append(panicMessage.getName() + " ?");
		exit_panic_button
		.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearPanicState();
				dialog.dismiss();
				PanicHandlerActivity.this.finish();
			}
		});

		action_button
		.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
		// Non-cancelable, so back or an outside touch cannot close it without a choice.
		dialog.setCancelable(false);

	}

	/**
	 * The flag is set first so later error responses cannot open a second copy. A null message
	 * keeps the layout's default text. OK clears the state and finishes.
	 */
	private void showRescuedDialog(String message) {

		rescuedDialogShown = true;
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.needy_rescued_from_panic_dialog);

		Button ok_exit_button = (Button) dialog
				.findViewById(R.id.ok_close_button);
		ok_exit_button
		.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearPanicState();
				dialog.dismiss();
				rescuedDialogShown = false;
				PanicHandlerActivity.this.finish();
			}
		});

		// set message
		if (message != null) {
			TextView errorMessageView = (TextView) dialog
					.findViewById(R.id.dialog_message_tv);
			if (errorMessageView != null) {
				errorMessageView.setText(message);
			}
		}
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Shared by every exit path: removes the saved message and stops polling.
	 */
	public void clearPanicState() {
		PanicMessagePersister.clearPanicMessage(PanicHandlerActivity.this);
		stopRefreshing();
	}

	@Override
	public String getScreenName() {
		// Returns the fully qualified class name.
		return PanicHandlerActivity.class.getName();
	}

	/**
	 * The first request's response as a JSON string, null until it arrives; onMapReady parses it
	 * if present.
	 */
	protected String allLocationsJson;

}
