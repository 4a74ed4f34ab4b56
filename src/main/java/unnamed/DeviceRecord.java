/*
 * A serializable device record holding address, label, code and level. getAddress strips all
 * whitespace from the address, writes the cleaned value back into the field and returns it; null
 * or empty addresses come back unchanged.
 */
package unnamed;

import java.io.Serializable;

public class DeviceRecord implements Serializable {
    String address;
    String label;
    int code;
    int level;

    public String getAddress() {
        if (address != null && address.length() > 0) {
            address = address.replaceAll("\\s", "");
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String text) {
        this.label = text;
    }
}
