/*
 * Reports a walk read's outcome; WatchManager's response handler calls onSuccess with null.
 */
package unnamed;

import lanvivel.commons.model.fitness.FitnessDataModel;

public interface WalkDataCallback {

    void onSuccess(FitnessDataModel fitnessDataModel);
    void onFailure();
}
