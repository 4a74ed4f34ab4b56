/*
 * Nominee record extended with invitee ids, an inviteeUser and an isAccepted flag that starts at 0
 * unless the JSON sets it.
 */
package lanvivel.commons.model.server;

@SuppressWarnings({"WeakerAccess"})
public class MySecondLevelInviteesModel extends MyNomineeModel {
    int accepted;
    String inviteeId;
    String nomineeId;
    public int isAccepted = 0;

    UserDataModel inviteeUser;
}
