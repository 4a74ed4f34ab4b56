package lanvivel.commons.model.entities;

/**
 * The server's reply to an install referrer (POST app/referral), kept raw in Prefs: the referral
 * it recorded, whose id is later confirmed with the verified phone number.
 */
public class AppReferrerDataModel {

    private ReferrerDataBean referrerData;

    public ReferrerDataBean getReferrerData() {
        return referrerData;
    }

    public static class ReferrerDataBean {

        private String referrerId;

        public String getReferrerId() {
            return referrerId;
        }
    }
}
