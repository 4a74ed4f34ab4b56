/*
 * Nominee record read through Gson: annotated fields bind JSON keys that often differ from the
 * field names, while nomineeUser, creator, acceptStatus, isPrimaryNominee and nomineeName bind by
 * their own names. The class is Serializable, and toString prints the scalar fields but leaves out
 * both nested users.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class MyNomineeModel implements Serializable {

    /**
     * Expose matters only to a Gson instance built with excludeFieldsWithoutExposeAnnotation; with
     * such an instance, the unannotated fields below are skipped.
     */
    @Expose
    @SerializedName("nomineeId")
    public Integer id;

    /**
     * The JSON key nomineeContactNumber fills nomineeMobileNumber here.
     */
    @Expose
    @SerializedName("nomineeContactNumber")
    public String nomineeMobileNumber;

    @Expose
    @SerializedName("nomineeCloveUserId")
    public Integer nomineeUserId;

    /**
     * Boxed Integer, so an absent key stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("isNominee")
    public Integer isNominee;

    @Expose
    @SerializedName("testMode")
    public Integer testMode;

    @Expose
    @SerializedName("createdBy")
    public Integer createdBy;

    @Expose
    @SerializedName("status")
    public Integer status;

    @Expose
    @SerializedName("dateCreated")
    public String dateCreated;

    @Expose
    @SerializedName("dateModified")
    public String dateModified;

    /**
     * Nested users; a non-null UserDataModel must itself be Serializable for Java serialization of
     * this object to succeed.
     */
    UserDataModel nomineeUser;
    UserDataModel creator;

    /**
     * Primitive int, so an absent value reads as 0, unlike the boxed Integer fields.
     */
    public int acceptStatus;
    public Integer isPrimaryNominee;

    public String nomineeName;

    /**
     * Gson uses this no-argument constructor when it is present, so field initializers run on
     * deserialized objects.
     */
    public MyNomineeModel() {
    }

    @Override
    public String toString() {
        return "MyNomineeModel{" +
                "id=" + id +
                ", nomineeUserId=" + nomineeUserId +
                ", nomineeMobileNumber='" + nomineeMobileNumber + '\'' +
                ", nomineeName='" + nomineeName + '\'' +
                ", acceptStatus=" + acceptStatus +
                ", isNominee=" + isNominee +
                ", isPrimaryNominee=" + isPrimaryNominee +
                ", testMode=" + testMode +
                ", createdBy=" + createdBy +
                ", status=" + status +
                ", dateCreated='" + dateCreated + '\'' +
                ", dateModified='" + dateModified + '\'' +
                '}';
    }

    public UserDataModel getNomineeUser() {
        return nomineeUser;
    }
}
