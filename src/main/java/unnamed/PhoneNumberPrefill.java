package unnamed;

import java.io.Serializable;

/**
 * The phone number as the user typed it (country code, national number, country ISO code), kept
 * to fill the number screen again, under the argument "prefill-phone-number".
 */
public class PhoneNumberPrefill implements Serializable {

    private final String countryCode;
    private final String phoneNumber;
    private final String countryIso;

    public PhoneNumberPrefill(String countryCode, String phoneNumber, String countryIso) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.countryIso = countryIso;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryIso() {
        return countryIso;
    }
}
