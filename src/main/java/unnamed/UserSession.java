/*
 * Eagerly created singleton that keeps the owner info and contact entries in memory for the
 * process. Both start null and hold whatever reference the setters last stored, with no
 * persistence.
 */
package unnamed;

import java.util.ArrayList;

/**
 * User session to save data about loggedIn user
 */
public class UserSession {
    private static UserSession instance = new UserSession();
    PhoneOwnerInfo ownerInfo;
    private ArrayList<ContactItem> entries = null;

    private UserSession() {

    }

    public static UserSession getInstance() {
        return instance;
    }

    public ArrayList<ContactItem> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<ContactItem> entries) {
        this.entries = entries;
    }

    public PhoneOwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(PhoneOwnerInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }
}
