package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.UserDataModel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Displays the information about a user in a dialog on the map
 * Can be used to make a phone call to the user corresponding to the marker
 *        Can be used to forward the panic location to the user corresponding to the marker, also by SMS
 *        Can be used to set the relationship with the user corresponding to the marker
 *
 */
public class MarkerInfoDialog extends DialogFragment implements View.OnClickListener {

    /* Map of extras; not used **/
    private static final Map<String, String> extras = new HashMap<String, String>();

    //Textview used to display the true name of the user
    TextView nameView;
    //Textview get the view for the call button
    TextView callButton;
    //Textview to get the view for the forward ticket button
    TextView forwardButton;
    //Text view used to display the relationship to the user
    TextView relationshipView;
    //Text view used to display the km's that this user is away from needy
    TextView kmsAwayView;
    //Text view used to display the message related to the distance from the needy
    TextView kmsAwayMsgView;
    //Text view used to display the type of user that this is
    private TextView userTypeView;
    //Displays the photograph of the user
    ImageView photoView;
    //Dialog holding all the above view component
    Dialog dialog;

    //Id of the specific user in the server
    String userId;
    //The true name of the user
    String username = null;
    //Name of the needy who raised the panic
    String panicUsername = null;
    //Unique id of the panic ticket pertaining to the request
    String panicId = null;
    //Id of the user of this device
    private String thisUserId;
    //Panic Code for the current panic
    private String panicCode;
    //True if the specific user is a temporary nominee
    private boolean isTempNominee;

    //Holds information about the user in question
    UserDataModel userData;
    //Latitude of the device for the specific user
    Double latitude;
    //Longitude of the device for the specific user
    Double longitude;

    //Latitude of the device for the needy user raising the panic
    Double needyLatitude;
    //Longitude of the device for the needy user raising the panic
    Double needyLongitude;

    //True if the specific user is the needy one who raised the panic
    boolean isNeedy = false;
    //True if the specific user is the user of this device
    private boolean isMe;
    //True if the data is already loaded into the display
    boolean dataLoaded = false;
    //True if the specific user is a nominee of the needy
    private boolean isNominee;
    //Show the progress spinner whenever retrieving data from server
    ProgressDialog progressDialog;

    //Store the state as to whether a forward instance is already in progress
    private boolean forwardPending = false;

    /**
     * Basic initialization - called when an instance of this class is created
     **/
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //The first step is to create the various views after instantiating the dialog
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The window feature has to be requested before setContentView, because Android refuses
        // features requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.marker_info_dialog_layout);

        //Get the view for the true name
        nameView = (TextView) dialog.findViewById(R.id.tv_mapDialog_name);
        //Get the view for the call button
        callButton = (TextView) dialog.findViewById(R.id.tv_mapDialog_call);
        //Get the view for the forward ticket button
        forwardButton = (TextView) dialog.findViewById(R.id.tv_mapDialog_fwdTicket);
        //Get the view for relationship information
        relationshipView = (TextView) dialog.findViewById(R.id.tv_mapDialog_relationship);
        //Get the view for km's away from needy
        kmsAwayView = (TextView) dialog.findViewById(R.id.tv_mapDialog_kmsaway);
        //Get the view for message text pertaining to the need of the person
        kmsAwayMsgView = (TextView) dialog.findViewById(R.id.tv_mapDialog_kmsaway_msg);
        //Get the view for the photo
        photoView = (ImageView) dialog.findViewById(R.id.iv_mapDialog_image);
        //Get the view for the user type
        userTypeView = (TextView) dialog.findViewById(R.id.tv_userType);

        //Initialize the click listeners for the dialog
        callButton.setOnClickListener(this);
        // The call, forward and relationship views share this class as listener. onClick tells
        // them apart by view id.
        forwardButton.setOnClickListener(this);
        relationshipView.setOnClickListener(this);

        // onAttach runs before this method, so the spinner check there sees the field's earlier
        // value, not this reset.
        dataLoaded = false;
        userId = null;
        if (getArguments() != null) {

            //Arguments from the calling activity
            Bundle bundle = getArguments();

            // These keys must match the ones the caller puts in the bundle. A missing string reads
            // as null.
            userId = bundle.getString("userid");
            username = bundle.getString("username");
            panicUsername = bundle.getString("panic-username");
            panicId = bundle.getString("panic-id");
            thisUserId = bundle.getString("this-user-id");
            panicCode = bundle.getString("panic-code");

            // getDouble returns 0.0 for a missing key, so absent coordinates become 0, never null.
            latitude = bundle.getDouble("latitude-key");
            longitude = bundle.getDouble("longitude-key");

            // A needy coordinate of exactly 0 later turns off the distance display.
            needyLatitude = bundle.getDouble("needy-latitude-key");
            needyLongitude = bundle.getDouble("needy-longitude-key");

            // The flags are checked in this order, and each later match overwrites the user type
            // text. Any of these roles hides the relationship and forward rows.
            if (bundle.getBoolean("is-needy-key")) {

                isNeedy = true;
                kmsAwayView.setVisibility(View.GONE);
                kmsAwayMsgView.setVisibility(View.GONE);
                ((View) relationshipView.getParent()).setVisibility(View.GONE);
                ((View) forwardButton.getParent()).setVisibility(View.GONE);
                userTypeView.setText("Need your Help !!");
            }

            if (bundle.getBoolean("is-nominee-key")) {
                isNominee = true;
                userTypeView.setText("Nominee of " + panicUsername);
                ((View) relationshipView.getParent()).setVisibility(View.GONE);
                ((View) forwardButton.getParent()).setVisibility(View.GONE);
            }

            if (bundle.getBoolean("is-temp-nominee-key")) {
                isTempNominee = true;
                userTypeView.setText("Temporarily Nominated for " + panicUsername);
                ((View) relationshipView.getParent()).setVisibility(View.GONE);
                ((View) forwardButton.getParent()).setVisibility(View.GONE);
            }

            // The device's own user also loses the call row, since calling oneself is not offered.
            if (bundle.getBoolean("is-me-key")) {
                isMe = true;
                ((View) relationshipView.getParent()).setVisibility(View.GONE);
                ((View) forwardButton.getParent()).setVisibility(View.GONE);
                ((View) callButton.getParent()).setVisibility(View.GONE);
            }
        }

        //Null operation
        if (userId == null) {
            // Without a user id no request is sent; the spinner is closed and the empty dialog
            // is returned.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            return dialog;
        }

        //Retrieve the user data asynchronously
        loadUserData();

        // Returned before the server answers. showUserData fills in the fields when the response
        // arrives.
        return dialog;
    }

    /**
     * Cancels the progress spinner when detached
     **/
    @Override
    public void onDetach() {
        super.onDetach();
        // Closes a spinner that is still showing, so it does not outlive the host activity.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Called the first time the activity is attached
     **/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Show the spinner - ask user to be patient
        if (!dataLoaded) {
            // Shown on each attach while the data is not yet loaded. The response handlers or
            // onDetach close it.
            progressDialog = ProgressDialog.show(getActivity(),
                    "Retrieving data from server...",
                    "Retrieving detials about " + (getArguments() != null ? getArguments().getString("username") : username));
        }
    }

    /**
     * Retrieve the user data from the server
     */
    private void loadUserData() {

        //Build the url for request
        String url = ApiClient.getInstance().buildUrl("users/" + userId);

        // Build the request to retrieve the user profile
        final ApiRequest request = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {

            /**
             * Success callback
             **/
            @Override
            public void onResponse(JSONObject response) {
                //The response from the server is as json object

                //Cancel the progress dialog, if already running
                if (progressDialog != null) {
                    // Every outcome of the request closes the spinner first.
                    progressDialog.cancel();
                }

                // A null response counts as a failure: the user sees a toast and the dialog
                // closes.
                if (response == null) {

                    //Show message and dismiss the dialog
                    CloveBaseActivity.makeCloveToast(getActivity(), "Error Retrieving data from server. Try again...",
                            Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    return;
                }

                //Server wraps the actual response data in a status and data
                //object
                try {

                    //Check the message status
                    if (response.getString("status").contains("OK")) {

                        // The "data" field is itself read as a JSON string and mapped onto
                        // UserDataModel.
                        Gson jsonSerializer = new Gson();
                        userData = jsonSerializer.fromJson(response.getString("data"), UserDataModel.class);

                        //Now we have the user data, put it all together to display
                        showUserData(userData);

                    }//The status was not OK
                    else {

                        // Clean up
                        dialog.dismiss();
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }

                        // Inform the user
                        CloveBaseActivity.makeCloveToast(getActivity(), "Could not retrieve user information ",
                                Toast.LENGTH_LONG).show();
                    }

                }//Error parsing the response
                catch (JSONException je) {
                    //Show message and dismiss the dialog
                    CloveBaseActivity.makeCloveToast(getActivity(), "Error Retrieving data from server. Try again...",
                            Toast.LENGTH_LONG).show();
                    dialog.dismiss();

                    //Cancel the progress dialog, if already running
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // A network or server error is handled like a bad response: a toast, then the dialog
            // closes.
            @Override
            public void onErrorResponse(VolleyError error) {

                //Show message and dismiss the dialog
                CloveBaseActivity.makeCloveToast(getActivity(), "Error Retrieving data from server. Try again...",
                        Toast.LENGTH_LONG).show();
                dialog.dismiss();

                //Cancel the progress dialog, if already running
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        });

        //Add this request to the queue
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * Puts the user data into the fields
     * Sets the data against the fields
     *
     * @param userData Fetched user from the server
     */
    protected void showUserData(UserDataModel userData) {

        //Set the user name in the choice of view
        nameView.setText(userData.getName() + (isMe ? " (YOU)" : ""));

        // Set the text for the call button, with the user name
        if (!isMe) {
            // The device's own user keeps the layout's call text, since that row is hidden for
            // them.
            callButton.setText("Call " + userData.getName());
        }

        // Runs only for a user other than the needy one, and only when both needy coordinates are
        // non-zero. The time estimate assumes 4 minutes per km. For example, 2500 m shows "10 mins
        // (2.50 kms)". Both needy values are always set here, because without arguments no request
        // is made.
        if (!isNeedy && needyLatitude != 0 && needyLongitude != 0) {
            //Build the result array to hold the distances
            float[] results = new float[1];
            //Get the distance between the two points
            Location.distanceBetween(needyLatitude, needyLongitude, latitude, longitude, results);

            //Set the kms away view textview
            kmsAwayView.setText(String.format("%d mins (%.2f kms)", (int) (results[0] / 1000.0 * 4.0), (results[0] / 1000.0)));

            //Set the message
            kmsAwayMsgView.setText("away from " + panicUsername);

            //Text for forward the panic details to other users
            forwardButton.setText("Share " + panicUsername + "'s Location");
            // The label names the needy user, because the relationship is recorded with respect to
            // that user.
            relationshipView.setText("Relationship with " + panicUsername);
        }

        //Set the flag to true
        dataLoaded = true;

        //Show the image using the utility image viewer
        ImageLoader.load(getActivity(), photoView, ApiClient.getInstance().buildUrl("user/" + userId));
    }

    /**
     * Align the position at which the instance of the dialog is shown
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Align the dialog at the top, left corner
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        // onCreateDialog has already built the dialog by this point, so its window can be placed
        // at the top left before the view is created.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The click handler
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id, because the three clickable views share this listener.
        if (v.getId() == R.id.tv_mapDialog_call) {

            // A click before the profile has loaded, or for a user with no mobile number, is
            // silently ignored. The server connects the call by user ids. The number only gates
            // the request.
            if (!dataLoaded || userData == null || userData.getMobileNumber() == null) {
                return;
            }

            placeCall(thisUserId, userId);

        } else if (v.getId() == R.id.tv_mapDialog_fwdTicket) {

            // Only one forward may be in flight. Either response listener clears the flag.
            if (forwardPending) {
                CloveBaseActivity.makeCloveToast(getActivity(), "Awaiting server response for earlier request....",
                        Toast.LENGTH_LONG).show();
                return;
            }

            //The data is yet to be loaded
            if (!dataLoaded) {

                CloveBaseActivity.makeCloveToast(getActivity(),
                        "User data is being retrieved. Wait for a moment..",
                        Toast.LENGTH_SHORT).show();

            } else {

                //Indicates the forward ticket is pending
                forwardPanicTicket();

                // The details are comma separated: panic id, needy name, latitude, longitude,
                // panic code. A comma inside the name would shift the fields after it.
                String details = String.format("%s,%s,%s,%s,%s", panicId, panicUsername, needyLatitude, needyLongitude, panicCode);
                try {
                    // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline,
                    // and both go into the SMS body.
                    String encodedDetails = Base64.encodeToString(details.getBytes("UTF-8"), Base64.DEFAULT);
                    // The SMS is sent only when a mobile number is known. The server forward has
                    // already been requested either way.
                    if (userData != null && userData.getMobileNumber() != null) {
                        // The SMS body is a fixed prefix, a comma, then the encoded details.
                        sendSmsAlert(userData.getMobileNumber(), "CLOVE_d2hhdbmluZ29mdGhpcw," + encodedDetails);
                    }
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform supports UTF-8, so this branch is not expected to run.
                    CloveBaseActivity.makeCloveToast(getActivity(), "Unable to send Panic details notification SMS to " + username, Toast.LENGTH_LONG).show();
                }
            }

        } else if (v.getId() == R.id.tv_mapDialog_relationship) {

            //The data is yet to be loaded
            if (!dataLoaded) {

                // The relationship dialog needs the loaded profile, so early clicks only get the
                // wait message.
                CloveBaseActivity.makeCloveToast(getActivity(),
                        "User data is being retrieved. Wait for a moment..",
                        Toast.LENGTH_SHORT).show();

            } else {
                //Show the relationship dialog
                showRelationshipDialog();
            }
        }
    }

    /**
     * Places or connects a call between the mobile of the user of this device
     * and user in the marker corresponding to the dialog
     * @param logonUserId Id of the logged in user on this device
     * @param remoteUserId Id of the user corresponding to the map marker
     */
    private void placeCall(String logonUserId, String remoteUserId) {

        // Build the payload for forming request to the server
        final JSONObject payload = new JSONObject();
        // put with literal keys and string values is not expected to throw. If it does, no request
        // is sent and the user sees nothing.
        try {

            //Attach the user id of the current logged in user
            payload.put("callingUserId", logonUserId);
            //Attach the user id of the user in the marker
            payload.put("receivingUserId", remoteUserId);

        }catch (Exception e) {
            //Do nothing - exit the method
            return;
        }

        //Build the end point for the server url to be called
        String url = ApiClient.getInstance().buildUrl("phoneCall");
        // Build the request to connect the call
        final ApiRequest request = new ApiRequest(1, url, payload, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A null response, or one that arrives after the dialog is closed, is dropped
                // without any message to the user.
                if (response == null || getActivity() == null) {
                    return;
                }

                //Handle the response from the server
                handleCallResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request failure shows the same message as a non-OK status.
                if (getActivity() != null) {
                    showToast(getActivity().getString(R.string.connect_call_error));
                }
            }
        });

        //Add this request to the queue
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * Handles the response from server after requesting for call
     * @param response Response from the server
     */
    private void handleCallResponse(JSONObject response) {
        // A missing "status" key throws and is reported as a connection error. Any status
        // containing "OK" counts as success.
        try {

            //Status code to be checked if successful
            if (response.get("status").toString().contains("OK")) {
                showToast(getActivity().getString(R.string.call_connect_init_msg));

            }//The status was not OK
            else {
                showToast(getActivity().getString(R.string.connect_call_error));
            }

        }catch (Exception e) {
            showToast(getActivity().getString(R.string.connect_call_error));
        }
    }

    /**
    * Sends an SMS with the panic details to the given mobile number
    * @param mobileNumber Mobile number of the user to whom the message needs to be dispatched
    * @param smsMsg Text body of the sms to be dispatched
    */
    private void sendSmsAlert(String mobileNumber, String smsMsg) {

        // Any send failure, such as a bad number or a missing permission, ends in a toast.
        // Delivery is not tracked, because both intents are null.
        try {

            //Get the default sms manager
            SmsManager smsManager = SmsManager.getDefault();
            //Send the message through SMS manager
            smsManager.sendTextMessage(mobileNumber, null, smsMsg, null, null);

        }catch (Exception e) {

            /**
             * Display toast to indicate the message could not be sent.
             */
            CloveBaseActivity.makeCloveToast(getActivity(), "Unable to send Panic details notification SMS to " + username, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Displays the given string message in a toast message
     * @param toastMsg Message to be displayed in a toast message
     */
    private void showToast(String toastMsg) {
        // After detach getActivity() returns null, so the toast is skipped instead of failing.
        if (getActivity() != null) {
            //Show the message
            CloveBaseActivity.makeCloveToast(getActivity(), toastMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
    * Requests the server to forward the panic ticket to the user of the marker
    */
    private void forwardPanicTicket() {

        // Set before the request goes out, so repeated clicks during the request are refused.
        forwardPending = true;

        // Build the payload for forming request to the server
        final JSONObject payload = new JSONObject();
        //Get the Currently signed in user id
        String currentUserId = Prefs.getUserId(getActivity().getApplicationContext());

        // Build and show progress dialog
        final ProgressDialog progress = ProgressDialog.show(
                getActivity(),
                "Forwarding...", "Forwarding Location details to " + username);

        // A failed put is ignored, and the request still goes out with the keys already set.
        try {
            payload.put("panicCode", panicCode);
            payload.put("toUserID", userId);
            payload.put("formUserID", currentUserId);
        }catch (Exception e) {
            //Ignore the exception
        }

        //Build the end point for the server url to be called
        String url = ApiClient.getInstance().buildUrl("forwardpanicticket");
        // Build the request to forward the panic ticket
        final ApiRequest request = new ApiRequest(1, url, payload, new Response.Listener<JSONObject>() {

            // The pending flag and the progress dialog are cleared before anything else, so a null
            // or unreadable response cannot leave them stuck.
            @Override
            public void onResponse(JSONObject response) {

                //No more call is pending
                forwardPending = false;
                //Dismiss the progress dialog
                progress.dismiss();

                if (response == null) {
                    return;
                }

                // Here the status must equal "OK" exactly, unlike the contains check used for
                // calls and for loading the profile.
                try {
                    //Status code to be checked if successful
                    if (response.getString("status").contentEquals("OK")) {
                        CloveBaseActivity.makeCloveToast(getActivity(), "Successfully forwarded Location to "+username, Toast.LENGTH_LONG).show();
                    }
                    else {
                        CloveBaseActivity.makeCloveToast(getActivity(), "Error forwarding location to "+username, Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e) {
                    CloveBaseActivity.makeCloveToast(getActivity(), "Error in call back from Server "+username, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            // The user gets no toast on failure and only sees the progress dialog close.
            @Override
            public void onErrorResponse(VolleyError error) {
                //Request failed; clear the pending state
                forwardPending = false;
                //Dismiss the progress dialog
                progress.dismiss();
            }
        });

        //Add this request to the queue
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * Show the dialog to enter relationship with the user
     */
    private void showRelationshipDialog() {

        // Any failure while building or showing the relationship dialog is swallowed, and nothing
        // is shown.
        try {
            //Create a relationship dialog
            RelationshipDialogFragment relationshipDialog = new RelationshipDialogFragment();

            //Arguments for the fragment
            Bundle bundle = new Bundle();

            //Put corresponding arguments
            bundle.putString("userid", userId);
            // Only the ids and names are passed on. Coordinates and the panic code stay in this
            // dialog.
            bundle.putString("username", username);
            bundle.putString("panic-username", panicUsername);
            bundle.putString("panic-id", panicId);
            relationshipDialog.setArguments(bundle);

            //Show the dialog
            relationshipDialog.show(getFragmentManager(), "relationship_dialog");
        } catch (Exception e) {
        }
    }
}
