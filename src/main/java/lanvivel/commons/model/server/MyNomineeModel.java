package lanvivel.commons.model.server;

import java.io.Serializable;

import unnamed.ApiField;
import unnamed.ServerField;

/**
 * Nominee record; boxed Integer fields can be null, unlike the primitive acceptStatus.
 */
public class MyNomineeModel implements Serializable {

    @ServerField
    @ApiField("nomineeId")
    public Integer id;

    @ServerField
    @ApiField("nomineeContactNumber")
    public String nomineeMobileNumber;

    @ServerField
    @ApiField("nomineeCloveUserId")
    public Integer nomineeUserId;

    @ServerField
    @ApiField("isNominee")
    public Integer isNominee;

    @ServerField
    @ApiField("testMode")
    public Integer testMode;

    @ServerField
    @ApiField("createdBy")
    public Integer createdBy;

    @ServerField
    @ApiField("status")
    public Integer status;

    @ServerField
    @ApiField("dateCreated")
    public String dateCreated;

    @ServerField
    @ApiField("dateModified")
    public String dateModified;

    UserDataModel nomineeUser;
    UserDataModel creator;

    /**
     * Primitive int, so it defaults to 0 when never set.
     */
    public int acceptStatus;
    public Integer isPrimaryNominee;

    public String nomineeName;

    /**
     * MySecondLevelInviteesModel declares no constructor and relies on this no-arg one.
     */
    public MyNomineeModel() {
    }

    @Override
    public String toString() {
        // Null fields print as "null"; nomineeUser and creator are left out.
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
