package lanvivel.commons.model.server.fitnessmodel;

import java.util.List;

import unnamed.chk;

/**
 * Same status, message and data shape as WhoInvitedMeModel, but this class is not Serializable.
 */
public class FitnessDefaultData {

    @chk(a = "status")
    private String status;
    @chk(a = "message")
    private String message;
    @chk(a = "data")
    private DataBean data;

    public static class DataBean {

        /**
         * Formulas and defaults arrive as strings, so values such as defaultHeight need parsing
         * before use.
         */
        @chk(a = "walkingEnergyFormula")
        private String walkingEnergyFormula;
        @chk(a = "runningEnergyFormula")
        private String runningEnergyFormula;
        @chk(a = "caloriesFormula")
        private String caloriesFormula;
        @chk(a = "runningStrideLengthFormula")
        private String runningStrideLengthFormula;
        @chk(a = "walkingStrideLengthFormula")
        private String walkingStrideLengthFormula;
        @chk(a = "distanceFormula")
        private String distanceFormula;
        @chk(a = "kmFormula")
        private String kmFormula;
        @chk(a = "defaultHeight")
        private String defaultHeight;
        @chk(a = "defaultWeight")
        private String defaultWeight;
        @chk(a = "defaultRunningStrideLength")
        private String defaultRunningStrideLength;
        @chk(a = "defaultWalkingStrideLength")
        private String defaultWalkingStrideLength;
        /**
         * No empty list is created, so both lists stay null when not filled.
         */
        @chk(a = "fitnessActivityTypes")
        private List<String> fitnessActivityTypes;
        @chk(a = "fitnessActivityBaseUnits")
        private List<String> fitnessActivityBaseUnits;

    }
}
