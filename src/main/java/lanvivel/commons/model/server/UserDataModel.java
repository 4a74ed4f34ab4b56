package lanvivel.commons.model.server;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.chk;

/**
 * Field names start with a capital while their chk strings start lower case, so neither can be
 * derived from the other. Rename them separately.
 */
public class UserDataModel implements Serializable {
    @chk(a = "birthDate")
    private String birthDate;

    @chk(a = "dpUrl")
    private String dpUrl;

    /**
     * lifeSavedCount and _sessionId carry no chk annotation, unlike the other fields.
     */
    private long lifeSavedCount;

    @chk(a = "code")
    private String Code;

    @chk(a = "cloveDeviceBleId")
    private String CloveDeviceBleId;

    @chk(a = "isCloveUser")
    private String IsCloveUser;

    @chk(a = "mobileNumber")
    private String MobileNumber;

    @chk(a = "gender")
    private String Gender;

    @chk(a = "name")
    private String Name;

    @chk(a = "emailId")
    private String EmailId;

    @chk(a = "id")
    private String Id;

    @chk(a = "socialMediaDetails")
    private String SocialMediaDetails;

    @chk(a = "profilePictureName")
    private String ProfilePictureName;

    @chk(a = "dateCreated")
    private String DateCreated;

    @chk(a = "dateModified")
    private String DateModified;

    @chk(a = "status")
    private String Status;

    @chk(a = "password")
    private String Password;

    @chk(a = "bleId")
    private String BleId;

    @chk(a = "deviceID")
    private String DeviceID;

    @chk(a = "updateCount")
    private String UpdateCount;

    private String _sessionId;
    public String getBirthDate() {
        return birthDate;
    }
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }
    public String getDpUrl() { return dpUrl; }

    public void setDpUrl(String dpUrl) { this.dpUrl = dpUrl; }

    /**
     * No initializer, so both lists are null until filled. The getters return the lists
     * themselves, not copies.
     */
    ArrayList<AngelNetworkAcceptedModel> organizationAccepted;
    ArrayList<AngelNetworkBelongsToModel> organizationBelongsTo;

    public ArrayList<AngelNetworkAcceptedModel> getOrganizationAccepted() {
        return organizationAccepted;
    }

    public ArrayList<AngelNetworkBelongsToModel> getOrganizationBelongsTo() {
        return organizationBelongsTo;
    }

    public String getSocialMediaDetails() {
        return SocialMediaDetails;
    }

    public void setSocialMediaDetails(String socialMediaDetails) {
        SocialMediaDetails = socialMediaDetails;
    }

    public String getProfilePictureName() {
        return ProfilePictureName;
    }

    public String getEmailId() {
        return EmailId;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }
    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }
    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public String getIsCloveUser() {
        return IsCloveUser;
    }

    public String getCloveDeviceBleId() {
        return CloveDeviceBleId;
    }

    public String getId() {
        return Id;
    }

    public void setCode(String code){
        Code = code;
    }

    // The session id wins when set; otherwise the code is returned.
    public String getSessionOrCode() {
        // Only null falls through to Code, so an empty _sessionId is still returned as is.
        if (_sessionId != null) {
            return _sessionId;
        }
        return Code;
    }

    public void setName(String name){ Name = name; }

    public String getName(){ return Name; }


}
