/*
 * Wraps an invitee list; the constructor stores the caller's list reference, so later changes to
 * that list show here.
 */
package lanvivel.commons.model.server;

import java.util.ArrayList;

public class MyInviteesContainer {
    ArrayList<MyInviteesModel> myInvitees;

    public MyInviteesContainer(ArrayList<MyInviteesModel> myInvitees) {
        this.myInvitees = myInvitees;
    }
}
