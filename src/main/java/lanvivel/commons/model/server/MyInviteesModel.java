package lanvivel.commons.model.server;

/**
 * One person the user invited to the safety network: the nomination record with the invited
 * user's profile.
 */
public class MyInviteesModel extends MyNomineeModel {

    UserDataModel invitee;

    public UserDataModel getInvitee() {
        return invitee;
    }
}
