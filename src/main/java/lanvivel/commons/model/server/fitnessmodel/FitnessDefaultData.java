/*
 * Maps a server response of status, message and data, where data carries formula strings, default
 * body measures and stride lengths, and the allowed activity types and base units. Gson fills the
 * private fields through SerializedName keys; there are no accessors. The two ListType classes
 * exist because TypeToken needs a subclass to capture a generic type that erasure would otherwise
 * lose, letting a JSON array be read into an ArrayList of each type.
 */
package lanvivel.commons.model.server.fitnessmodel;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;


public class FitnessDefaultData {

    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DataBean data;

    public static class DataBean {

        /**
         * The formulas stay plain strings; nothing here parses or evaluates them.
         */
        @SerializedName("walkingEnergyFormula")
        private String walkingEnergyFormula;
        @SerializedName("runningEnergyFormula")
        private String runningEnergyFormula;
        @SerializedName("caloriesFormula")
        private String caloriesFormula;
        @SerializedName("runningStrideLengthFormula")
        private String runningStrideLengthFormula;
        @SerializedName("walkingStrideLengthFormula")
        private String walkingStrideLengthFormula;
        @SerializedName("distanceFormula")
        private String distanceFormula;
        @SerializedName("kmFormula")
        private String kmFormula;
        /**
         * The defaults are strings too, so any arithmetic needs the caller to parse them first.
         */
        @SerializedName("defaultHeight")
        private String defaultHeight;
        @SerializedName("defaultWeight")
        private String defaultWeight;
        @SerializedName("defaultRunningStrideLength")
        private String defaultRunningStrideLength;
        @SerializedName("defaultWalkingStrideLength")
        private String defaultWalkingStrideLength;
        /**
         * Each list is null when the JSON lacks its key.
         */
        @SerializedName("fitnessActivityTypes")
        private List<String> fitnessActivityTypes;
        @SerializedName("fitnessActivityBaseUnits")
        private List<String> fitnessActivityBaseUnits;

        /**
         * Empty subclass fixing the TypeToken type argument to an ArrayList of DataBean.
         */
        static final class ListType extends TypeToken<ArrayList<FitnessDefaultData.DataBean>> {
            /**
             * The package-private constructor runs TypeToken's protected one, which reads the type
             * argument from this class's superclass; getType() then gives the full generic type.
             */
            ListType() {
            }
        }

    }

    /**
     * Empty subclass whose only content is the TypeToken type argument ArrayList<FitnessDefaultData>.
     */
    static final class ListType extends TypeToken<ArrayList<FitnessDefaultData>> {
        /**
         * Works like DataBean.ListType, for the outer class.
         */
        ListType() {
        }
    }
}
