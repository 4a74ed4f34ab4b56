package lanvivel.commons.model.server;

import java.io.Serializable;
import java.util.List;

import unnamed.ApiField;

/**
 * Java serialization needs every reachable object serializable, so DataBean implements
 * Serializable too.
 */
public class CallSecurityResponse implements Serializable{

    @ApiField("status")
    private String status;

    @ApiField("data")
    private List<DataBean> data;

    @ApiField("message")
    private String message;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<DataBean> getData() {
        return data;
    }


    public static class DataBean implements Serializable{

        @ApiField("fullName")
        private String fullName;

        @ApiField("phoneNumber")
        private String phoneNumber;

        @ApiField("logoUrl")
        private String logoUrl;

        /**
         * Primitive int, so it reads 0 when unset and has no getter.
         */
        @ApiField("agencyId")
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
