/*
 * One flat class for both a buddy and a buddy request: plain ids and names, from-user and to-user
 * details, invite details, and a nested record of the same type for the other person. Fields are
 * package-private with getters only, so values come from same-package code or reflection.
 * userProfilePicture alone is public and holds an in-memory Android Bitmap rather than a URL or
 * file name.
 */
package lanvivel.commons.model.server.fitnessmodel;

import android.graphics.Bitmap;

public class FitnessCloverData {

     int id;
     String name;
     String mobileNumber;
     String gender;
     String dpUrl;
     /**
      * profilePic, gender, userId, buddyId, toUserName and inviteLinkId have no getter in this
      * class.
      */
     String profilePic;
    String profilePictureName;


    String requestStatus;

     int requestId;
     int userId;
     int fromUserId;
     int toUserId;

     /**
      * Public with no accessor, so any class reads and assigns it directly.
      */
     public Bitmap userProfilePicture;
     String fromUserDpUrl;
     String toUserDpUrl;

     String buddyId;

     String fromUserName;
     String fromUserProfilePictureName;
     String fromUserMobileNumber;

     String toCloverName;
     String toUserName;
     String toUserProfilePictureName;
     String toUserMobileNumber;

     String inviteText;

     /**
      * Kept as raw text; nothing here parses it, so its format is whatever was stored.
      */
     String lastInvitedDate;

     String inviteLinkId;

    public String getToUserDpUrl() {
        return toUserDpUrl;
    }

    public String getFromUserDpUrl() {
        return fromUserDpUrl;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    /**
     * requestId and requesterId are separate fields, and getRequestId and getRequesterId read one
     * each.
     */
    public int getRequestId() {
        return requestId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public String getToCloverName() {
        return toCloverName;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getToUserProfilePictureName() {
        return toUserProfilePictureName;
    }

    public String getToUserMobileNumber() {
        return toUserMobileNumber;
    }

    /**
     * getRequestStatus and getStatus read separate fields, so filling one leaves the other null.
     */
    public String getRequestStatus() {
        return requestStatus;
    }

    public String getLastInvitedDate(){
        return lastInvitedDate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getProfilePictureName() {
        return profilePictureName;
    }

    public String getFromUserProfilePictureName() {
        return fromUserProfilePictureName;
    }

    public String getFromUserMobileNumber() {
        return fromUserMobileNumber;
    }

    public String getInviteText() {
        return inviteText;
    }

    /** A buddy request as fitness/buddy/request lists it: who asked, its state, whom and how. */
    int requesterId;
    String status;
    String phoneNumber;
    String inviteLink;
    /** The other person of the request; absent while the invited number has no account. */
    FitnessCloverData buddyDetails;

    public int getRequesterId() {
        return requesterId;
    }

    public String getStatus() {
        return status;
    }

    public FitnessCloverData getBuddyDetails() {
        return buddyDetails;
    }

    /**
     * phoneNumber and mobileNumber are separate fields with separate getters.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getInviteLink() {
        return inviteLink;
    }
}
