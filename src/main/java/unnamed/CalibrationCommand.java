package unnamed;

/**
 * A command for the SS01 watch, posted on the app bus and carried out by SS01BluetoothHandlerService.
 * The MOVE_*_HAND_BY_X actions carry the angle of their hand as the calibration screen writes it: a
 * sign and three digits, such as "+090" (forward) or "-090" (back).
 */
public class CalibrationCommand {

    private final CalibrationAction action;
    private String hourHandAngle;
    private String minuteHandAngle;
    private String offsetHandAngle;

    public CalibrationCommand(CalibrationAction action) {
        this.action = action;
    }

    public CalibrationAction getAction() {
        return action;
    }

    public String getHourHandAngle() {
        return hourHandAngle;
    }

    public void setHourHandAngle(String hourHandAngle) {
        this.hourHandAngle = hourHandAngle;
    }

    public String getMinuteHandAngle() {
        return minuteHandAngle;
    }

    public void setMinuteHandAngle(String minuteHandAngle) {
        this.minuteHandAngle = minuteHandAngle;
    }

    public String getOffsetHandAngle() {
        return offsetHandAngle;
    }

    public void setOffsetHandAngle(String offsetHandAngle) {
        this.offsetHandAngle = offsetHandAngle;
    }
}
