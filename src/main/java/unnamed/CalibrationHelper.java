package unnamed;

/**
 * The one calibration helper of the app, shared by the calibration screens.
 */
public final class CalibrationHelper {

    private static final CalibrationHelper INSTANCE = new CalibrationHelper();

    private CalibrationHelper() {
    }

    public static CalibrationHelper getInstance() {
        return INSTANCE;
    }
}
