package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Contains helper methods to decode the json returned by the maps server for directions
 */
public class DirectionsParser {

    /** Parses the JSON returned by Google Directions API
     *
     * @param jObject JSON result by the Google Directions API
     * @return Details of the route (the path steps)
     */
    public static List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {

        // The caller always gets a list, never null. A parse error keeps the routes collected
        // before it.
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;
        JSONObject jDistance = null;
        JSONObject jDuration = null;

        try {

            // A missing "routes" key throws JSONException, which is caught below and yields an
            // empty list.
            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes **/
            for(int i=0;i<jRoutes.length();i++){
                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                List path = new ArrayList();

                /** Traversing all legs **/
                for(int j=0;j<jLegs.length();j++){

                    /** Extract route distance **/
                    jDistance = ( (JSONObject)jLegs.get(j)).getJSONObject("distance");
                    HashMap<String, String> hmDistance = new HashMap<String, String>();
                    // Keeps the readable "text" form, such as "4.2 km", not the numeric value.
                    hmDistance.put("distance", jDistance.getString("text"));

                    /** Extract duration **/
                    jDuration = ( (JSONObject)jLegs.get(j)).getJSONObject("duration");
                    HashMap<String, String> hmDuration = new HashMap<String, String>();
                    hmDuration.put("duration", jDuration.getString("text"));

                    /** Add distance object to path **/
                    path.add(hmDistance);

                    /** Add duration object to path **/
                    path.add(hmDuration);

                    /** Retrieve the steps in the leg **/
                    jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");

                    /** Traversing each step **/
                    for(int k=0;k<jSteps.length();k++){

                        /** Retrieve encoded polyline for the step **/
                        String polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");

                        /** Decoding polyline **/
                        List<LatLng> list = decodePolyline(polyline);

                        /** Populate the path with the decoded points **/
                        for(int l=0;l<list.size();l++){
                            //Create a space for the specific point
                            HashMap<String, String> hm = new HashMap<String, String>();
                            //Retrieve latitude for point
                            hm.put("lat", Double.toString(list.get(l).latitude) );
                            //Retrieve longitude for point
                            hm.put("lng", Double.toString(list.get(l).longitude) );
                            //Add the position to the path
                            path.add(hm);
                        }
                    }
                    // This runs once per leg. A route with n legs adds the same path list n times,
                    // and that list also collects the entries of every leg.
                    routes.add(path);
                }
            }

        } catch (JSONException e) {
            // The stack trace is only printed. The caller still receives the partial list.
            e.printStackTrace();
        }catch (Exception e){
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline string into its points
     * @param encoded Encoded representation of the polyline string
     * @return Decoded representation of the polyline string
     */
    private static List<LatLng> decodePolyline(String encoded) {

        List<LatLng> poly = new ArrayList<LatLng>();
        // Each point is two values, latitude then longitude. Each value is stored as a difference
        // from the previous point. For example, "AA" decodes to (0.00001, 0.00001).
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                //Each character holds 5 bits of the value, offset by 63;
                //a chunk of 0x20 or more means more chunks follow
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            //The lowest bit marks a negative value
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1) );
            // Adds the difference to a running total. The first point is measured from 0.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                // A string that ends after a latitude throws StringIndexOutOfBoundsException here.
                // parseRoutes catches it.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1) );
            lng += dlng;

            // Values are scaled by 1E5, so 3850000 becomes 38.5 degrees.
            LatLng p = new LatLng( (lat / 1E5), (lng / 1E5) );
            poly.add(p);
        }

        return poly;
    }

    /**
     * Builds the request URL using the source and destination coordinates
     * @param originLat Latitude corresponding to the origin
     * @param originLong Longitude corresponding to the origin
     * @param destLat Latitude corresponding to the destination
     * @param destLong Longitude corresponding to the destination
     * @return String HTTP request to be made
     */
    public static String buildDirectionsUrl(Double originLat, Double originLong, Double destLat, Double destLong) {
        //Form the origin string
        String paramOrigin = "origin=" + originLat + "," + originLong;
        //Form the destination string
        String paramDestination = "destination=" + destLat + "," + destLong;
        // Sensor disabled
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = paramOrigin + "&" + paramDestination + "&" + sensor;
        // Output format
        String output = "json";
        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }
}
