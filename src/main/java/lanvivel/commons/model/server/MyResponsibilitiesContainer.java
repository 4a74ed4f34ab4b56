package lanvivel.commons.model.server;

import java.util.ArrayList;

/**
 * Posted on the app bus with the fetched responsibilities, as MyInviteesContainer is for invitees.
 */
public class MyResponsibilitiesContainer {
    ArrayList<MyResponsibilitiesModel> myResponsibilities;

    public MyResponsibilitiesContainer(ArrayList<MyResponsibilitiesModel> myResponsibilities) {
        this.myResponsibilities = myResponsibilities;
    }
}
