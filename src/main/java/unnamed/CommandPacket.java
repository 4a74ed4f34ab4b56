/*
 * Bundles one watch command: a WatchCommand type fixed by the constructor, several text fields and
 * an optional HealthDataCommand payload, all filled in afterwards through setters.
 */
package unnamed;

public class CommandPacket {

    private WatchCommand type;

    private String label;

    private String value;

    private String unit;

    private String format;

    private HealthDataCommand payload;

    public HealthDataCommand getPayload() {
        return payload;
    }

    public void setPayload(HealthDataCommand payload) {
        this.payload = payload;
    }

    /**
     * Only type is set here; value, unit, format, prefix and payload stay null until their setters
     * run.
     */
    public CommandPacket(WatchCommand type){
            this.type = type;
    }

    /**
     * Neither a setter nor the constructor assigns label, so this getter returns null on every
     * packet.
     */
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

    public WatchCommand getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }


}
