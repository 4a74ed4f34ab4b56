package lanvivel.commons.model.server;

import java.util.List;

/**
 * Models of the "relationship" request: how the current user is linked to the user in need.
 */
public class RelationShipWithNeedyModels {

    /** The chain of users from the current user to the user in need, both ends included. */
    public static class ResponseToRelationShip {

        private List<RelatedUser> users;

        public List<RelatedUser> getUsers() {
            return users;
        }
    }

    public static class RelatedUser {

        private String userId;
        private String name;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }
    }
}
