package lanvivel.commons.model.server.taymodels;

import java.util.List;

import unnamed.JsonKey;

/**
 * Response envelope of status, message and data. The log entries sit at data.logs.
 */
public class ThinkingAboutYouLog {

    @JsonKey(name = "status")
    private String status;
    @JsonKey(name = "message")
    private String message;
    @JsonKey(name = "data")
    private DataBean data;

    public static class DataBean {

        @JsonKey(name = "logs")
        private List<LogsBean> logs;

        public static class LogsBean {

            @JsonKey(name = "thinkingAboutYouMessage")
            private ThinkingAboutYouMessageBean thinkingAboutYouMessage;
            /**
             * A primitive int, so an absent ID reads as 0 rather than null.
             */
            @JsonKey(name = "thinkingAboutYouLogId")
            private int thinkingAboutYouLogId;
            @JsonKey(name = "smileBackMessage")
            private SmileBackMessageBean smileBackMessage;

            public static class ThinkingAboutYouMessageBean {

                @JsonKey(name = "recipientUserId")
                private int recipientUserId;
                @JsonKey(name = "recipientName")
                private String recipientName;
                @JsonKey(name = "senderUserId")
                private int senderUserId;
                @JsonKey(name = "senderName")
                private String senderName;
                /**
                 * Dates stay as raw strings; no parsing or time zone handling happens here.
                 */
                @JsonKey(name = "sentDate")
                private String sentDate;
                @JsonKey(name = "location")
                private String location;
                @JsonKey(name = "text")
                private String text;
                private boolean isSmiledBack;


            }

            public static class SmileBackMessageBean {

                @JsonKey(name = "text")
                private String text;
                @JsonKey(name = "repliedDate")
                private String repliedDate;


            }
        }
    }
}
