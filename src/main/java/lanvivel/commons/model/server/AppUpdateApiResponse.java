package lanvivel.commons.model.server;

import unnamed.ApiField;

/**
 * Update check reply; every value, status included, is kept as a raw string.
 */
public class AppUpdateApiResponse {

    @ApiField("data")
    private DataBean data;
    @ApiField("status")
    private String status;

    public DataBean getData() {
        return data;
    }

    /**
     * Firmware and app blocks use the same four keys but are separate types.
     */
    public static class DataBean {

        @ApiField("firmware")
        private FirmwareBean firmware;
        @ApiField("app")
        private AppBean app;
        @ApiField("textMessage")
        private String textMessage;
        @ApiField("htmlMessageUrl")
        private String htmlMessageUrl;
        @ApiField("performAction")
        private String performAction;



        /**
         * Returned as the raw string; callers compare it themselves.
         */
        public String getPerformAction() {
            return performAction;
        }

        public AppBean getApp() {
            return app;
        }

        public String getTextMessage() {
            return textMessage;
        }

        /**
         * Has no accessors, so these values are reachable only through reflection.
         */
        public static class FirmwareBean {
            @ApiField("updateVersion")
            private String updateVersion;
            @ApiField("updateUrl")
            private String updateUrl;
            @ApiField("latestVersion")
            private String latestVersion;
            @ApiField("updateStatus")
            private String updateStatus;
        }

        public static class AppBean {
            @ApiField("updateVersion")
            private String updateVersion;
            @ApiField("updateUrl")
            private String updateUrl;
            @ApiField("latestVersion")
            private String latestVersion;
            @ApiField("updateStatus")
            private String updateStatus;
            /**
             * Only the app block carries share links, under the keys "cloveNet" and "clove".
             */
            @ApiField("shareUrls")
            private ShareUrlsBean shareUrls;


            public String getUpdateStatus() {
                return updateStatus;
            }

            public String getUpdateUrl() {
                return updateUrl;
            }

            public ShareUrlsBean getShareUrls() {
                return shareUrls;
            }

            public static class ShareUrlsBean {
                @ApiField("cloveNet")
                private String cloveNet;
                @ApiField("clove")
                private String clove;

                /**
                 * Value of the "clove" key, distinct from the "cloveNet" link.
                 */
                public String getClove() {
                    return clove;
                }

                public String getCloveNet() {
                    return cloveNet;
                }
            }
        }
    }
}
