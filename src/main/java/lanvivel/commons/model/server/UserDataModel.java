/*
 * Holds one user's profile as Gson reads it from JSON, with SerializedName tying lower-case JSON
 * keys to capitalised fields. It implements Serializable so the whole object can be passed or
 * stored as one unit. Many fields have only a getter, and a few have no accessor at all, so those
 * can only be filled by reflection. getSessionOrCode is the one method with logic, choosing
 * between the unannotated _sessionId and Code.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;
import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;


/**
 * Field names start with a capital while their SerializedName strings start lower case, so neither can be
 * derived from the other. Rename them separately.
 */
public class UserDataModel implements Serializable {
    @SerializedName("birthDate")
    private String birthDate;

    @SerializedName("dpUrl")
    private String dpUrl;

    /**
     * lifeSavedCount and _sessionId carry no SerializedName annotation, unlike the other fields.
     */
    private long lifeSavedCount;

    @SerializedName("code")
    private String Code;

    @SerializedName("cloveDeviceBleId")
    private String CloveDeviceBleId;

    @SerializedName("isCloveUser")
    private String IsCloveUser;

    @SerializedName("mobileNumber")
    private String MobileNumber;

    @SerializedName("gender")
    private String Gender;

    @SerializedName("name")
    private String Name;

    @SerializedName("emailId")
    private String EmailId;

    @SerializedName("id")
    private String Id;

    @SerializedName("socialMediaDetails")
    private String SocialMediaDetails;

    @SerializedName("profilePictureName")
    private String ProfilePictureName;

    @SerializedName("dateCreated")
    private String DateCreated;

    @SerializedName("dateModified")
    private String DateModified;

    @SerializedName("status")
    private String Status;

    @SerializedName("password")
    private String Password;

    @SerializedName("bleId")
    private String BleId;

    @SerializedName("deviceID")
    private String DeviceID;

    @SerializedName("updateCount")
    private String UpdateCount;

    /**
     * No setter or plain getter exists; getSessionOrCode is its only reader, and Gson would match
     * it by the JSON key "_sessionId".
     */
    private String _sessionId;

    /**
     * Without SerializedName, Gson matches it by its field name "countryCode"; there is no setter.
     */
    private String countryCode;
    public String getBirthDate() {
        return birthDate;
    }
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }
    public String getDpUrl() { return dpUrl; }

    public void setDpUrl(String dpUrl) { this.dpUrl = dpUrl; }

    /**
     * These two lists are package-private and unannotated, so Gson matches them by field name;
     * each stays null when the JSON lacks its key.
     */
    ArrayList<AngelNetworkAcceptedModel> organizationAccepted;
    ArrayList<AngelNetworkBelongsToModel> organizationBelongsTo;

    /**
     * Returns the live list, so a caller's changes alter this object.
     */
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

    /**
     * The new code shows through getSessionOrCode only while _sessionId is null.
     */
    public void setCode(String code){
        Code = code;
    }

    public String getCode() {
        return Code;
    }

    /** The ISD code of mobileNumber, as the phone screen took it. */
    public String getCountryCode() {
        return countryCode;
    }

    // The session id wins when set; otherwise the code is returned.
    public String getSessionOrCode() {
        // The test is against null only, so an empty session id still wins: _sessionId "" with
        // Code "A1" returns "".
        if (_sessionId != null) {
            return _sessionId;
        }
        // Returns null when both the session id and the code are null.
        return Code;
    }

    public void setName(String name){ Name = name; }

    public String getName(){ return Name; }


}
