/*
 * Hosts implement this to learn which calibration step finished and its value.
 */
package unnamed;

public interface FragmentInteractionListener {
    void onStepChanged(String currentStep, int minValue);
}
