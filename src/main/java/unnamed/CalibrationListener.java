package unnamed;

/**
 * Host of the calibration steps; told the value the user set on the current step.
 */
public interface CalibrationListener {

    void onFragmentInteraction(int value);
}
