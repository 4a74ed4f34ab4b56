/*
 * Sends the stored fcmToken for the stored userId to the server and records success in preferences
 * once the server answers with status OK. A single lazily created instance owns a main-looper
 * Handler and at most one connectivity BroadcastReceiver. An ERROR status, a JSON problem, a
 * Volley error or an exception while building the request all go through handleUploadError. That
 * method either posts a retry 60 seconds later when a network is up, or waits for a connectivity
 * broadcast before calling uploadTokenToServer again. The token and user id are read only in the
 * constructor.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 *Class to upload FCMKey to server
 */
public class FcmTokenUploader {
	/**
	 * Shared instance; getInstance builds it on first use with whatever Context is passed at that
	 * moment, and Contexts passed later are ignored.
	 */
	private static FcmTokenUploader instance;
	private final int retryLimit = 60;
	/**
	 * Used for preferences, string lookups, toasts and receiver registration for the whole life of
	 * the instance.
	 */
	private Context context;
	private String fcmToken;
	private String userId;
	private BroadcastReceiver retryReceiver = null;
	private Handler handler;

	private FcmTokenUploader(Context context) {
		// Bound to the main looper, so retry runnables run on the main thread no matter which
		// thread reported the failure.
		handler = new Handler(Looper.getMainLooper());
		this.context = context;
		fcmToken = PreferenceUtils.getValue(this.context, CloveCommonPreferenceKey.FCM_REGISTRATION_ID, "");
		userId = PreferenceUtils.getValue(this.context, CloveCommonPreferenceKey.USER_ID, "");
		handler.removeCallbacks(null);
		if (retryReceiver != null) {
			this.context.unregisterReceiver(retryReceiver);
			retryReceiver = null;
		}
	}

	public static FcmTokenUploader getInstance(Context context) {
		if (instance == null)
			instance = new FcmTokenUploader(context);
		return instance;
	}

	/**
	 * Upload FcmTokenToServer
	 */
	public void uploadTokenToServer() {
		// When either value is empty, nothing is sent and no retry or receiver is set up, so a
		// missing token or user id ends the cycle.
		if (!AppUtils.isEmptyString(userId) && !AppUtils.isEmptyString(fcmToken)) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The request body is a single-key object, for example {"gcmRegKey": "<token>"}.
				jsonObject.put("gcmRegKey", fcmToken);
				// The user id is appended to the endpoint path, so user id 42 targets
				// usersgcmupdate/42.
				ApiRequest request = new ApiRequest(2, ApiClient.getInstance().buildUrl("usersgcmupdate/" + userId), jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("UploadFcmTokenToServer", "Result of GCM key update to server" + response.toString());
						if (response != null) {
							try {
								// Only the exact strings OK and ERROR are acted on. Any other
								// status, or a null response, ends the attempt with no success
								// recorded and no retry. A missing status key throws JSONException
								// and is treated as an error.
								if (response.getString("status").equals("OK")) {
									markRegistrationSent();
								} else if (response.getString("status").equals("ERROR")) {
									handleUploadError("Server Returned Error");
								}
							} catch (JSONException e) {
								handleUploadError(e.toString());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Picks a toast message by error type. Errors that match no branch leave
						// the message empty and show no toast, but every error still reaches
						// handleUploadError.
						String errorMsg = "";
						if (error instanceof NetworkError) {
							errorMsg = FcmTokenUploader.this.context.getString(R.string.noconnection);
						} else if (error instanceof ServerError) {
							errorMsg = FcmTokenUploader.this.context.getString(R.string.servernotfound);
						} else if (error instanceof AuthFailureError) {
							errorMsg = FcmTokenUploader.this.context.getString(R.string.checkconnection);
						} else if (error instanceof ParseError) {
							errorMsg = FcmTokenUploader.this.context.getString(R.string.parcingerror);
						} else if (error instanceof NoConnectionError) {
							errorMsg = FcmTokenUploader.this.context.getString(R.string.checkconnection);
						} else if (error instanceof TimeoutError) {
							errorMsg = FcmTokenUploader.this.context.getString(R.string.checkconnection);
						}
						if (!errorMsg.equals("")) {
							AppUtils.showToast(FcmTokenUploader.this.context, errorMsg);
						}
						handleUploadError("error : " + error.toString());
					}
				});
				ApiClient.getInstance().addRequest(request);
			} catch (Exception e) {
				// Failures while building or queuing the request enter the same retry logic as
				// server errors.
				handleUploadError("Exception while upload FCM Key to example server" + e.toString());
			}
		}
	}

	private void markRegistrationSent() {
		// The stored true flag is the only record of success; this instance never reads it back.
		PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.FCM_REGISTRATION_TO_SERVER_OK, true);
	}

	private void handleUploadError(String error) {
		Log.d("UploadFcmTokenToServer", "GCM Upload error: " + error);
		// With a network present, the failure is treated as transient and retried on a timer.
		// Without one, pending timed retries are dropped and the upload waits for connectivity
		// instead.
		boolean isconnected = isNetworkAvailable();
		if (isconnected) {
			scheduleRetry();
		} else {
			handler.removeCallbacksAndMessages(null);
			registerNetworkRetry();
		}
	}

	private void registerNetworkRetry() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Connectivity is checked again because it may have returned since the check in
		// handleUploadError; if so, a timed retry is used instead of a receiver.
		if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
			scheduleRetry();
		} else {
			// Any earlier receiver is unregistered first, so only one listens at a time.
			if (retryReceiver != null) {
				context.unregisterReceiver(retryReceiver);
				retryReceiver = null;
			}
			retryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ConnectivityManager cm =
							(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
						// The receiver unregisters itself only if it is still the current one,
						// then uploads once. Broadcasts that arrive without a connected network
						// leave it registered.
						if (retryReceiver == this) {
							FcmTokenUploader.this.context.unregisterReceiver(this);
							retryReceiver = null;
						}
						uploadTokenToServer();
					}
				}
			};
			// CONNECTIVITY_ACTION broadcasts arrive on network changes and drive onReceive.
			context.registerReceiver(retryReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private void scheduleRetry() {
		// Each call posts a separate runnable 60000 ms ahead; earlier posts are not removed here.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				uploadTokenToServer();
			}
		}, 60000);//retry after 60 seconds
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		// The network counts as up only when an active network exists and reports itself both
		// available and connected; a null active network means offline.
		if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
			isConnected = true;
		}
		return isConnected;
	}

}
