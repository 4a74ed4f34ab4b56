package lanvivel.commons.model.entities;

public class BatteryLevel {
    /**
     * Set-only here, with no getter and no range check on the value.
     */
    int batteryLevel;

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
