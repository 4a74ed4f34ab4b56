/*
 * Paged list of messages exchanged between users, where a message may carry a fitness goal, with
 * nested toString methods that render the whole tree as text.
 */
package lanvivel.commons.model.entities;

import java.util.List;

public class BuddiesMessageData {

    /**
     * Page metadata is readable only through toString; no getter exposes it.
     */
    private int itemsPerPage;
    private int pageIndex;
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Concatenating items calls the list's own toString, which in turn calls ItemsBean.toString
     * for each element; a null list prints as items=null.
     */
    @Override
    public String toString() {
        return "BuddiesMessageData{" +
                "itemsPerPage=" + itemsPerPage +
                ", pageIndex=" + pageIndex +
                ", items=" + items +
                '}';
    }

    /**
     * One message between a sender and a recipient, each identified by an int id plus a name and
     * picture URL string.
     */
    public static class ItemsBean {
        private String fitnessMessageId;
        private int fromUserId;
        private String message;
        private String type;
        private int toUserId;
        private String toUserName;
        private String toUserDpUrl;
        private String fromUserName;
        private String fromUserDpUrl;
        /**
         * The created date stays a raw string here; nothing in this class parses it.
         */
        private String createdDate;
        private FitnessGoalBean fitnessGoal;

        public int getFromUserId() {
            return fromUserId;
        }

        public String getMessage() {
            return message;
        }

        public String getType() {
            return type;
        }

        public int getToUserId() {
            return toUserId;
        }

        public String getToUserName() {
            return toUserName;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public String getFitnessMessageId() {
            return fitnessMessageId;
        }

        /**
         * String fields are wrapped in single quotes and ints are not, so fromUserId 5 with
         * message hi renders as fromUserId=5, message='hi'; a null string prints 'null', and a
         * null fitnessGoal prints as plain null.
         */
        @Override
        public String toString() {
            return "ItemsBean{" +
                    "fitnessMessageId='" + fitnessMessageId + '\'' +
                    ", fromUserId=" + fromUserId +
                    ", message='" + message + '\'' +
                    ", type='" + type + '\'' +
                    ", toUserId=" + toUserId +
                    ", toUserName='" + toUserName + '\'' +
                    ", toUserDpUrl='" + toUserDpUrl + '\'' +
                    ", fromUserName='" + fromUserName + '\'' +
                    ", fromUserDpUrl='" + fromUserDpUrl + '\'' +
                    ", createdDate='" + createdDate + '\'' +
                    ", fitnessGoal=" + fitnessGoal +
                    '}';
        }

        /**
         * Goal details attached to a message; target and targetAchieved are kept as strings rather
         * than numbers, while targetedDays is an int.
         */
        public static class FitnessGoalBean {
            private String goalId;
            private String activityType;
            private String activityBaseUnit;
            private int targetedDays;
            private String target;
            private String targetAchieved;
            private String startDate;

            /**
             * Same quoting rule as ItemsBean, so targetedDays 7 with goalId g1 renders as
             * goalId='g1', ..., targetedDays=7.
             */
            @Override
            public String toString() {
                return "FitnessGoalBean{" +
                        "goalId='" + goalId + '\'' +
                        ", activityType='" + activityType + '\'' +
                        ", activityBaseUnit='" + activityBaseUnit + '\'' +
                        ", targetedDays=" + targetedDays +
                        ", target='" + target + '\'' +
                        ", targetAchieved='" + targetAchieved + '\'' +
                        ", startDate='" + startDate + '\'' +
                        '}';
            }
        }
    }
}
