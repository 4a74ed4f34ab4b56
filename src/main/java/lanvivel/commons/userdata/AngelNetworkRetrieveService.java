/*
 * Runs two chained GET requests, and the second is only queued from inside the first one's success
 * handler. Because of that, the user step always sees the network list from the same run.
 * Restricted networks are split off the shared networks field before the user record arrives, and
 * come back only when the user has accepted them. The fields networks, selectedNetworks and
 * locations carry state from the first callback to the second.
 */
package lanvivel.commons.userdata;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkAcceptedModel;
import lanvivel.commons.model.server.AngelNetworkLocation;
import lanvivel.commons.model.server.AngelNetworksApiResponse;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.AppUtils;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.server.SignUpResponse;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Started, never bound service: it loads all networks, then the user's record, caches both in
 * Prefs and keeps the joined networks in memory.
 */
public class AngelNetworkRetrieveService extends Service {
    private static final String TAG = AngelNetworkRetrieveService.class.getName();
    String userId;
    Gson gson = new Gson();
    ArrayList<AngelNetwork> joinedNetworks = new ArrayList<>();
    private ArrayList<AngelNetwork> networks;
    private ArrayList<AngelNetwork> selectedNetworks;
    private ArrayList<AngelNetworkLocation> locations;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An unset id comes back as the empty-string default rather than null.
        userId = PreferenceUtils.getValue(getApplicationContext(), CloveCommonPreferenceKey.USER_ID, "");
        AppUtils.isEmptyString(userId);
        fetchAngelNetworks();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }

    private void fetchAngelNetworks() {
        String url = ApiClient.getInstance().buildUrl("getallorganization");
        // Method code 0 is GET in Volley's Request.Method, and the null body matches that.
        ApiRequest request = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    AngelNetworksApiResponse networks = gson.fromJson(response.toString(), AngelNetworksApiResponse.class);
                    handleNetworksResponse(networks);
                }
                // Reached on every successful reply, including a null one. The user request has
                // already been queued by then if parsing ran.
                stopSelf();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelf();
            }
        });
        ApiClient.getInstance().addRequest(request);
    }

    private void handleNetworksResponse(AngelNetworksApiResponse response) {
        // Both casts depend on Gson filling List-typed fields with ArrayList, which is its default
        // for List.
        networks = (ArrayList<AngelNetwork>) response.getData().getNetworks();
        locations = (ArrayList<AngelNetworkLocation>) response.getData().getLocations();
        // The lists are saved before the restricted entries are removed below, so Prefs hold the
        // complete list while the field keeps only open networks.
        Prefs.saveAngelNetwork(getApplicationContext(), networks);
        Prefs.saveAngelNetworkLocation(getApplicationContext(), locations);

        // select all the restricted networks in list and remove from networks then later put them accepted
        selectedNetworks = new ArrayList<AngelNetwork>();
        for (AngelNetwork angelNetwork : networks) {
            if (angelNetwork.isRestricted()) {
                selectedNetworks.add(angelNetwork);
            }
        }
        // The selected entries are the same instances taken from networks, so the list's equals
        // matching finds them. For example, networks [A, B restricted, C] become selected [B] and
        // networks [A, C].
        networks.removeAll(selectedNetworks);

        // Started only after networks has been filled, which is what the null guard in
        // processAcceptedNetworks depends on.
        fetchUserNetworks();
    }

    private void fetchUserNetworks() {
        String url = ApiClient.getInstance().buildUrl("users/" + Prefs.getUserId(getApplicationContext()));
        ApiRequest request = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    SignUpResponse userDataList = gson.fromJson(response.toString(), SignUpResponse.class);
                    if (userDataList.getData() != null) {
                        processAcceptedNetworks(userDataList.getData());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag(TAG);
        ApiClient.getInstance().addRequest(request);
    }

    private void processAcceptedNetworks(UserDataModel userDataEntry) {
        // Clearing first means each reply rebuilds the joined list from scratch instead of piling
        // up entries from earlier replies.
        joinedNetworks.clear();
        if (networks == null) {
            return;
        }
        // The user record is cached even when the accepted list turns out to be empty below.
        Prefs.saveUserData(getApplicationContext(), userDataEntry);
        if (userDataEntry.getOrganizationAccepted() == null || userDataEntry.getOrganizationAccepted().size() == 0) {
            return;
        }

        // Example: networks [A, C] and accepted [C, B restricted, D open but absent] give joined
        // [C, B] and networks [A, C, B]. D is dropped because it neither matches an entry nor is
        // restricted.
        for (AngelNetworkAcceptedModel joinedNetwork : userDataEntry.getOrganizationAccepted()) {
            AngelNetwork matchedNetwork = findMatchingNetwork(joinedNetwork);
            if (matchedNetwork != null) {
                joinedNetworks.add(matchedNetwork);
            } else if (joinedNetwork.getNetwork().isRestricted()) {
                joinedNetworks.add(joinedNetwork.getNetwork());
                networks.add(joinedNetwork.getNetwork());
            }
        }
    }

    /**
     * Linear scan that returns the first network whose id equals the accepted entry's id, or null
     * when none matches.
     */
    private AngelNetwork findMatchingNetwork(AngelNetworkAcceptedModel joinedNetwork) {
        for (AngelNetwork network : networks) {
            if (network.getId() == joinedNetwork.getNetwork().getId()) {
                return network;
            }
        }
        return null;
    }
}
