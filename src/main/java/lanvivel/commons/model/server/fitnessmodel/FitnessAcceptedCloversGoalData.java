/*
 * Holds the buddies' goals reply: a status and a data object listing each accepted buddy together
 * with his goals. The only logic is getGoal, which searches one buddy's goals by activity type.
 * Every other member just returns a stored value, and any of them may be null when the reply left
 * that part out.
 */
package lanvivel.commons.model.server.fitnessmodel;

import java.util.List;

/**
 * Reply of fitness/buddy/goal: each accepted buddy with his goals and the progress on them.
 * Cached in Prefs as JSON and posted to the buddies screens.
 */
public class FitnessAcceptedCloversGoalData {

    private String status;
    private DataBean data;

    /**
     * The reply's status text. This class defines none of its values.
     */
    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<BuddiesGoalsBean> buddiesGoals;

        public List<BuddiesGoalsBean> getBuddiesGoals() {
            return buddiesGoals;
        }

        public void setBuddiesGoals(List<BuddiesGoalsBean> buddiesGoals) {
            this.buddiesGoals = buddiesGoals;
        }

        public static class BuddiesGoalsBean {

            private BuddyBean buddy;
            /**
             * Null when the reply has no goals for this buddy, which getGoal allows for.
             */
            private List<GoalsBean> goals;

            public BuddyBean getBuddy() {
                return buddy;
            }

            public List<GoalsBean> getGoals() {
                return goals;
            }

            /** The buddy's first goal of the given activity type (WALK, SLEEP), or null. */
            public GoalsBean getGoal(String type) {
                // With no goal list, getGoal returns null instead of throwing.
                if (goals != null) {
                    for (GoalsBean goal : goals) {
                        // The argument is the one compared, so a goal with a null type simply
                        // fails to match, while a null argument throws NullPointerException. Case
                        // is ignored, so "walk" matches a goal whose type is "WALK".
                        if (type.equalsIgnoreCase(goal.getType())) {
                            // If several goals share a type, the first one in list order is
                            // returned and the rest are ignored.
                            return goal;
                        }
                    }
                }
                return null;
            }

            public static class BuddyBean {

                private String name;
                private String imageUrl;

                public String getName() {
                    return name;
                }

                public String getImageUrl() {
                    return imageUrl;
                }
            }

            public static class GoalsBean {

                private int id;
                private String type;
                private int target;
                /**
                 * Stored as reported. Nothing here works out a percentage or checks progress
                 * against target.
                 */
                private int progress;

                public int getId() {
                    return id;
                }

                public String getType() {
                    return type;
                }

                public int getTarget() {
                    return target;
                }

                public int getProgress() {
                    return progress;
                }
            }
        }
    }
}
