package lanvivel.commons.model.server.fitnessmodel;

/**
 * Holds a buddy's id and name, a message and a request status; requestStatus has no getter here.
 */
public class FitnessCMMessage {

    String buddyUserId,buddyUserName;

    String message;

    String requestStatus;



    public  String getBuddyUserId(){
        return buddyUserId;
    }
    public String getBuddyUserName(){
        return  buddyUserName;
    }

    public String getMessage() {
        return message;
    }
}
