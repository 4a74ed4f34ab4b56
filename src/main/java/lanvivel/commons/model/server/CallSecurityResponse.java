/*
 * Gson and Serializable model of a call-security lookup: a status, a message and a list of contact
 * entries, each with a name, phone number, logo link and agency id.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.SerializedName;


public class CallSecurityResponse implements Serializable{

    @SerializedName("status")
    private String status;

    /**
     * Null when the JSON lacks data and empty for an empty array, so code iterating getData must
     * handle both.
     */
    @SerializedName("data")
    private List<DataBean> data;

    @SerializedName("message")
    private String message;

    public List<DataBean> getData() {
        return data;
    }


    public static class DataBean implements Serializable{

        @SerializedName("fullName")
        private String fullName;

        @SerializedName("phoneNumber")
        private String phoneNumber;

        @SerializedName("logoUrl")
        private String logoUrl;

        /**
         * A missing agencyId leaves 0, which looks the same as a real id of 0.
         */
        @SerializedName("agencyId")
        private int agencyId;


        public String getFullName() {
            return fullName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

    }
}
