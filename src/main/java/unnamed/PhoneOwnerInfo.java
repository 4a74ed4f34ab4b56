/*
 * Holds the phone owner's details and derives a local number by stripping the fixed countryCode
 * prefix.
 */
package unnamed;

import android.net.Uri;

/**
 * Model class to hold the phone owner's name,
 * phone number, email address and photo
 */
public class PhoneOwnerInfo {
    final public String countryCode = "+91";
    final public long nationalNumberLength = 10;
    String name;
    String phoneNumber;
    String emailAddress;
    Uri photoUri;

    public PhoneOwnerInfo(String name, String phoneNumber, String emailAddress, Uri photoUri) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
        this.photoUri = photoUri;
    }

    /**
     * The prefix is stripped only when the number is longer than nationalNumberLength and starts
     * with countryCode, which leaves the substring after the prefix. A 10-character number such as
     * "1234567890" is returned unchanged, and so is null.
     */
    public String getLocalPhoneNumber() {
        String localPhoneNumber = phoneNumber;
        if (phoneNumber != null && phoneNumber.length() > nationalNumberLength && phoneNumber.startsWith(countryCode)) {
            localPhoneNumber = phoneNumber.substring(countryCode.length());
        }
        return localPhoneNumber;
    }

    @Override
    public String toString() {
        return "PhoneOwnerInfo{" +
                "name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", photoUri=" + photoUri +
                '}';
    }
}
