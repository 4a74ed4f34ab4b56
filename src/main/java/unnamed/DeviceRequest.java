/*
 * Holds one request to a device: a DeviceCommand fixed at construction, optional text fields
 * filled through setters afterwards, and an attached SyncRequest payload.
 */
package unnamed;

public class DeviceRequest {

    private String label;
    private String value;
    private String unit;
    private String extra;
    private String payload;
    private SyncRequest data;

    public SyncRequest getData() {
        return data;
    }

    public void setData(SyncRequest data) {
        this.data = data;
    }

    /**
     * The command can only be given here; there is no setter, so it stays the same for the
     * object's whole life.
     */
    public DeviceRequest(DeviceCommand command) {
        this.command = command;
    }

    private DeviceCommand command;


    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public DeviceCommand getCommand() {
        return command;
    }
}
