/*
 * Callback for fitness updates: step, calorie and time data with its model, plus progress against
 * targets.
 */
package unnamed;

import lanvivel.commons.model.server.fitnessmodel.FitnessCloverData;

public interface FitnessDataListener {
    void onFitnessData(int steps, int calories, String time, FitnessCloverData data);
    void onStepsChanged(int steps, int target);
    void onSleepChanged(int sleep, int target);

}
