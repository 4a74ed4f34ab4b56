/*
 * Serializable time zone row with a city and an offset string. Gson writes the fields under the
 * keys city and offset, and toString renders them as an uppercased GMT label.
 */
package unnamed;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class TimeZoneEntry implements Serializable {

    @SerializedName(value = "city")
    private String city;

    @SerializedName(value = "offset")
    private String offset;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {

        if(!offset.startsWith("+")){
            // pad single digit negative hours to two digits
            String hoursPart = offset.substring(1);
            // The first character is replaced by a minus, and one-digit hours gain a zero: "-5:00"
            // becomes "-05:00", while "-10:00" is kept as is.
            this.offset = hoursPart.indexOf(':') == 2 ? "-" + hoursPart : "-0" + hoursPart;
        }else{
            this.offset = offset;
        }
    }

    @Override
    public String toString() {
        // %S uppercases both parts, as in (GMT +05:30) ASIA/KOLKATA. The adapter filters and
        // selects rows by this exact text.
        return String.format("(GMT %S) %S", offset, city);
    }
}
