/*
 * Gson model of a response envelope of status, message and a data object whose logs list holds the
 * entries. Each LogsBean pairs a message bean and a log id with a smileBackMessage bean, and the
 * nested static classes follow the JSON nesting. TAULogContainer reuses LogsBean as the element
 * type of its list.
 */
package lanvivel.commons.model.server.taymodels;

import java.util.List;
import com.google.gson.annotations.SerializedName;


public class ThinkingAboutYouLog {

    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DataBean data;

    public static class DataBean {

        @SerializedName("logs")
        private List<LogsBean> logs;

        public static class LogsBean {

            @SerializedName("thinkingAboutYouMessage")
            private ThinkingAboutYouMessageBean thinkingAboutYouMessage;
            /**
             * An int, so a log whose JSON lacks this key gets 0.
             */
            @SerializedName("thinkingAboutYouLogId")
            private int thinkingAboutYouLogId;
            @SerializedName("smileBackMessage")
            private SmileBackMessageBean smileBackMessage;

            public static class ThinkingAboutYouMessageBean {

                @SerializedName("recipientUserId")
                private int recipientUserId;
                @SerializedName("recipientName")
                private String recipientName;
                @SerializedName("senderUserId")
                private int senderUserId;
                @SerializedName("senderName")
                private String senderName;
                @SerializedName("sentDate")
                private String sentDate;
                @SerializedName("location")
                private String location;
                @SerializedName("text")
                private String text;
                private boolean isSmiledBack;


            }

            /**
             * Left null for a log whose JSON has no smileBackMessage object.
             */
            public static class SmileBackMessageBean {

                @SerializedName("text")
                private String text;
                @SerializedName("repliedDate")
                private String repliedDate;


            }
        }
    }
}
