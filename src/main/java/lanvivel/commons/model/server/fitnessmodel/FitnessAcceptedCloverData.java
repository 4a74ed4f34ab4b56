/*
 * Holds an id, name, mobile number, gender and two goal strings, without accessors.
 */
package lanvivel.commons.model.server.fitnessmodel;

public class FitnessAcceptedCloverData {
    int id;
    String name;
    String mobileNumber;
    String gender;
    String targetGoal;
    String goalMade;
}
