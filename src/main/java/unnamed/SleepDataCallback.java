/*
 * Reports a sleep read's outcome; WatchManager's response handler calls onSuccess with null.
 */
package unnamed;

import lanvivel.commons.model.fitness.FitnessDataModel;

public interface SleepDataCallback {
    void onSuccess(FitnessDataModel fitnessDataModel);
    void onFailure();

}
