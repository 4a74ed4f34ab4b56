package unnamed;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * Asynchronous task class to parse the json returned by the maps server
 *
 */
public class RouteTask extends AsyncTask {
    /** Distance in string format */
    String distance = "";
    /** Duration in string format */
    String duration = "";
    /** Receives the route polyline **/
    GoogleMap callback;
    /** Textview to be used to display route info**/
    TextView infoView;

    /**
     * The cast needs the caller to pass a String array. Only its first element is parsed, as the
     * directions JSON.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        //Parse the result
        return parseJson((String[])params);
    }

    /**
     * Runs on the UI thread. A null result from a failed parse returns without drawing anything.
     */
    @Override
    protected void onPostExecute(Object o) {
        //Draw the route
        drawRoute((List)o);
    }

    /**
     * Creates an instance of RouteTask
     * @param callback Receiver of the route polyline
     * @param infoView Text view to be used to display route information
     */
    public RouteTask(GoogleMap callback, TextView infoView) {
        this.callback = callback;
        this.infoView = infoView;
    }

    /**
     * Parses the routes in the json object and returns a list detailing each step of the route
     *
     * @param jsonData List of json string obtained from the maps server
     * @return See Description
     */
    protected List<List<HashMap<String,String>>> parseJson(String... jsonData){
        JSONObject jObject;
        // Stays null on any parse failure, and drawRoute treats null as nothing to draw.
        List<List<HashMap<String, String>>> routes = null;

        try{
            jObject = new JSONObject(jsonData[0]);

            // Starts parsing data
            routes = DirectionsParser.parseRoutes(jObject);
        }catch(Exception e){
            e.printStackTrace();
        }
        return routes;
    }

    /**
     * Method to draw the specified route
     * @param result List detailing each step of the route for the specified source and destination
     */
    protected void drawRoute(List<List<HashMap<String, String>>> result){
        if (result == null)
            return;
        // Drawing the route on Google Maps
        ArrayList points = null;
        // Each route replaces lineOptions, so only the last route's polyline is handed on.
        PolylineOptions lineOptions = null;

        //Loop through all the parsed data and display route steps
        for(int i=0;i<result.size();i++){
            //Initialize list
            points = new ArrayList<LatLng>();
            lineOptions = new PolylineOptions();

            // Fetching i-th route
            List<HashMap<String, String>> path = result.get(i);

            for(int j=0;j<path.size();j++){
                //Retrieve the corresponding element at j-th position
                HashMap<String,String> point = path.get(j);

                // Entries 0 and 1 of a path carry the distance and the duration. Every later entry
                // must carry "lat" and "lng", or parseDouble throws.
                if (j==0){    // Get distance from the list
                    distance = point.get("distance");
                }
                else if (j==1){ // Get duration from the list
                    duration = point.get("duration");
                }
                else{
                    //Retrieve the latitude
                    double lat = Double.parseDouble(point.get("lat"));
                    //Retrieve the longitude
                    double lng = Double.parseDouble(point.get("lng"));
                    //Store the location as a LatLng object
                    LatLng position = new LatLng(lat,lng);
                    //Add the location
                    points.add(position);
                }
            }

            //Store all points in the route
            lineOptions.addAll(points);
            lineOptions.width(6);
            lineOptions.color(Color.BLUE);
        }


        // Hand the polyline of the last route to the callback
        if (callback != null && lineOptions != null) {
            // Skipped when the result list is empty.
            callback.addPolyline(lineOptions);
        }
        if (infoView != null && distance != null && duration != null) {
            // Shows, for example, "15 mins (4.2 km)", with the duration first. Both values come
            // from the last route processed.
            infoView.setText(String.format("%s (%s)", duration, distance));
        }
    }
}
