/*
 * Names fitness data categories, plus one value that marks absent data.
 */
package unnamed;

public enum FitnessType {

    Walk,
    Distance,
    Calories,
    Pace,
    Sleep,
    FitnessBuddies,
    No_Data_Available

}
