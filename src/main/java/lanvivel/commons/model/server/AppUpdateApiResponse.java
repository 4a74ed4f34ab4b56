/*
 * Gson target for the software-update response: an outer status wraps a DataBean carrying separate
 * app and firmware version blocks, display text, an action string and an optional update offer.
 * Callers reach nested values by chaining getters, for example
 * getData().getUpdate().getDetail().getNote(). Any step can yield null when its JSON key is
 * absent, because Gson leaves unmatched fields at their defaults. Every value is kept exactly as
 * parsed, with no checks or conversion.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;


public class AppUpdateApiResponse {

    /**
     * Null when the JSON has no data object, so callers must check getData before chaining
     * further.
     */
    @SerializedName("data")
    private DataBean data;
    /**
     * Outer response status, kept apart from the status field inside DataBean.
     */
    @SerializedName("status")
    private String status;

    public DataBean getData() {
        return data;
    }

    /**
     * Payload object; the general update offer and the per-component app and firmware blocks all
     * live here, each bound by the key in its annotation.
     */
    public static class DataBean {

        @SerializedName("firmware")
        private FirmwareBean firmware;
        @SerializedName("app")
        private AppBean app;
        @SerializedName("textMessage")
        private String textMessage;
        @SerializedName("htmlMessageUrl")
        private String htmlMessageUrl;
        /**
         * Kept as a raw string; any meaning given to the action is decided by callers.
         */
        @SerializedName("performAction")
        private String performAction;
        @SerializedName("status")
        private String status;
        @SerializedName("message")
        private String message;
        /**
         * Null when the JSON has no update key, so getUpdate needs a null check.
         */
        @SerializedName("update")
        private UpdateBean update;

        /** BLOCK or NOTIFY when the dashboard is to show the update dialog. */
        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public UpdateBean getUpdate() {
            return update;
        }

        /** The offered release: mode ENFORCE or OPTIONAL, the page it opens, and its note. */
        public static class UpdateBean {
            @SerializedName("mode")
            private String mode;
            @SerializedName("url")
            private String url;
            @SerializedName("detail")
            private DetailBean detail;

            /**
             * Returned as parsed; comparing it with ENFORCE or OPTIONAL is the caller's job, and a
             * null mode matches neither.
             */
            public String getMode() {
                return mode;
            }

            public String getUrl() {
                return url;
            }

            public DetailBean getDetail() {
                return detail;
            }

            public static class DetailBean {
                @SerializedName("title")
                private String title;
                @SerializedName("note")
                private String note;

                public String getTitle() {
                    return title;
                }

                public String getNote() {
                    return note;
                }
            }
        }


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
         * Firmware version block with the same four keys as AppBean but no share links.
         */
        public static class FirmwareBean {
            @SerializedName("updateVersion")
            private String updateVersion;
            @SerializedName("updateUrl")
            private String updateUrl;
            @SerializedName("latestVersion")
            private String latestVersion;
            @SerializedName("updateStatus")
            private String updateStatus;
        }

        /**
         * App version block; besides the version and status strings it holds a nested
         * ShareUrlsBean.
         */
        public static class AppBean {
            @SerializedName("updateVersion")
            private String updateVersion;
            @SerializedName("updateUrl")
            private String updateUrl;
            @SerializedName("latestVersion")
            private String latestVersion;
            @SerializedName("updateStatus")
            private String updateStatus;
            @SerializedName("shareUrls")
            private ShareUrlsBean shareUrls;


            /**
             * Raw updateStatus string, not parsed or validated here.
             */
            public String getUpdateStatus() {
                return updateStatus;
            }

            public String getUpdateUrl() {
                return updateUrl;
            }

            public ShareUrlsBean getShareUrls() {
                return shareUrls;
            }

            /**
             * Two link strings keyed cloveNet and clove; either is null when its key is missing.
             */
            public static class ShareUrlsBean {
                @SerializedName("cloveNet")
                private String cloveNet;
                @SerializedName("clove")
                private String clove;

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
