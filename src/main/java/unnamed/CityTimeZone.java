/*
 * Gson-serializable pair of zone name and GMT offset text, shown in lists as "(GMT offset) CITY"
 * in upper case.
 */
package unnamed;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class CityTimeZone  implements Serializable {
    @SerializedName("city")
    private String city;
    @SerializedName("offset")
    private String offset;

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(final String offset) {
        // Any offset not starting with "+" has its first character replaced by "-0", e.g. "-5:30"
        // becomes "-05:30".
        if (!offset.startsWith("+")) {
            this.offset = "-0" + offset.substring(1);
        } else {
            this.offset = offset;
        }
    }

    @Override
    public String toString() {
        return String.format("(GMT %S) %S", offset, city);
    }
}
