/*
 * Gson model for a fitness data reply, mapping the JSON keys message, status, data and fitnessLogs
 * onto public fields. The constructor sets only fitnessLogs, so an instance built locally has null
 * message, status and data. toString prints all four fields.
 */
package unnamed;

import lanvivel.commons.model.fitness.FitnessDataModel;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response model for fitness data
 */
public class FitnessDataResponse {
    @Expose
    @SerializedName(value = "message")
    public String message;
    @Expose
    @SerializedName(value = "status")
    public String status;
    @Expose
    @SerializedName(value = "data")
    public List<FitnessDataModel> data = null;
    @Expose
    @SerializedName(value = "fitnessLogs")
    public List<FitnessDataModel> fitnessLogs = null;

    public FitnessDataResponse(List<FitnessDataModel> fitnessLogs) {
        this.fitnessLogs = fitnessLogs;
    }

    @Override
    public String toString() {
        return "FitnessData{" +
                "message='" + message + '\'' +
                ", status='" + status + '\'' +
                ", data=" + data +
                ", fitnessLogs=" + fitnessLogs +
                '}';
    }
}
