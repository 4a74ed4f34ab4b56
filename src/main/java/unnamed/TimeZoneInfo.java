/*
 * A serializable time zone entry with a city ID and an offset string. Gson maps it with the keys
 * "city" and "offset". setOffset normalizes a single-digit negative hour so that every offset has
 * a two-digit hour.
 */
package unnamed;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

public class TimeZoneInfo implements Serializable{
    @SerializedName("city")
    private String city;
    @SerializedName("offset")
    private String offset;

    public String getCity(){
        return city;
    }

    public void setCity(String city){
        this.city  = city;
    }

    public String getOffset(){
        return this.offset;
    }

    /**
     * Values such as "+05:30" or "-10:00" are kept as they are. A null offset throws at
     * startsWith.
     */
    public void setOffset(String offset){
        // pad a single-digit negative hour, e.g. -5:00 -> -05:00
        if(!offset.startsWith("+") && offset.indexOf(':') == 2){
            this.offset = "-0"+offset.substring(1);
        }else{
            this.offset = offset;
        }
    }

    @Override
    public String toString(){
        // %S upper-cases both values, for example "(GMT -05:00) AMERICA/NEW_YORK".
        return String.format("(GMT %S) %S", offset, city);
    }
}
