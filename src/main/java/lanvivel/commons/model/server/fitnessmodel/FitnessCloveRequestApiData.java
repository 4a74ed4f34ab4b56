package lanvivel.commons.model.server.fitnessmodel;

/**
 * Pairs a name and mobile number, both set in the constructor, with no getters.
 */
public class FitnessCloveRequestApiData {
    String name,mobileNumber;

    public FitnessCloveRequestApiData(String name,String mobileNumber){
        this.name=name;
        this.mobileNumber=mobileNumber;
    }
}
