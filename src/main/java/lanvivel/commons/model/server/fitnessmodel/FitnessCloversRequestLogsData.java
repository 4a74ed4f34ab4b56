/*
 * Holds two lists of FitnessCloverData, buddy requests and buddies. Both start empty rather than
 * null, and the getters hand out the live lists, so changes made by callers show up in this
 * object.
 */
package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;

public class FitnessCloversRequestLogsData {

    private static FitnessCloversRequestLogsData ourInstance = new FitnessCloversRequestLogsData();

    ArrayList<FitnessCloverData> buddyRequests=new ArrayList<>();

    ArrayList<FitnessCloverData> fitnessBuddies=new ArrayList<>();

    public FitnessCloversRequestLogsData(){

    }

    public ArrayList<FitnessCloverData> getBuddyRequests() {
        return buddyRequests;
    }

    public ArrayList<FitnessCloverData> getFitnessBuddies() {
        return fitnessBuddies;
    }
}
