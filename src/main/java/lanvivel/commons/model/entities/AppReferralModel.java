/*
 * Read-only shape of a response that wraps a list of referral invite templates.
 */
package lanvivel.commons.model.entities;

import java.util.List;

/**
 * No constructor or setter assigns any field, so values appear only if something fills them
 * reflectively; otherwise every getter returns null.
 */
public class AppReferralModel {

    private DataBean data;
    private String message;
    private String status;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ReferralTemplatesBean> referralTemplates;

        public List<ReferralTemplatesBean> getReferralTemplates() {
            return referralTemplates;
        }

        /**
         * Each template pairs an invite type with its text, image and link strings.
         */
        public static class ReferralTemplatesBean {
            private String inviteType;
            private String inviteText;
            private String inviteImage;
            private String inviteLink;

            public String getInviteType() {
                return inviteType;
            }

            public String getInviteText() {
                return inviteText;
            }

            public String getInviteLink() {
                return inviteLink;
            }
        }
    }
}
