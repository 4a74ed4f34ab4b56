/*
 * Request body for accepting or rejecting networks; the nested enum maps each choice to string
 * code 0, 1 or 2.
 */
package lanvivel.commons.model.server;

@SuppressWarnings("WeakerAccess")
public class AngelNetworkAcceptRejectAPIInput {
    String userId;
    String status;
    String organizationList;

    public enum STATUS {
        NO_ACTION("0"), ACCEPT("1"), REJECT("2");

        String value;

        private STATUS(String value) {
            this.value = value;
        }

    }
}
