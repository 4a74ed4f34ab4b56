/*
 * A contact in a panic alert as mapped by Gson, with its position kept as strings and a distance
 * set later by the caller. The coordinate getters parse the strings on each call, and getLatLng
 * builds a map position from both.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Contact POJO
 */
public class PanicContact  {
    @SerializedName(value = "userid")
    String userId;

    String displayName;
    String latitude,longitude;
    String address;

    public String getDetails() {
        return details;
    }

    String details;

    @SerializedName(value = "relationstatus")
    String relationStatus;

    @SerializedName(value = "willing_to_help")
    Integer willingToHelp;

    /**
     * PanicHandlerAdapter divides this by 1000 for its kms text.
     */
    float distance;

    public PanicContact() {
    }
    public String getUserId(){return userId;}
    public String getDisplayName(){return displayName;}
    public String getRelationStatus(){return relationStatus;}
    public Double getLatitude(){return Double.parseDouble(latitude);}
    public Double getLongitude(){return Double.parseDouble(longitude);}
    public LatLng getLatLng(){return new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));}
    public String getAddress(){return address;}

    public void setAddress(String address) {
        this.address = address;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Turns a missing value into 0 and stores it, so later calls and callers comparing against a
     * status code never see null.
     */
    public Integer getWillingToHelp() {
        if(willingToHelp == null)
            willingToHelp = 0;
        return willingToHelp;
    }
}
