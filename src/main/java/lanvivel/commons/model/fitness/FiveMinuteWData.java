/*
 * Holds one interval of a device's walk record: raw date, start and end times, an interval value
 * and a list of coded values. The date and time getters pass the stored strings through
 * DateFormatUtils. FitnessDataModel.populateFrom turns a list of these into time-log entries.
 */
package lanvivel.commons.model.fitness;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateFormatUtils;
import com.google.gson.annotations.SerializedName;

public class FiveMinuteWData {
    String id, mac_address, mDate, startTime, endTime;
    @SerializedName("otherData")
    private OtherDataBean otherData;
    /**
     * Starts as an empty list, but the full constructor and setCodevalue both replace it with the
     * caller's list, which may be null.
     */
    ArrayList<Integer> codevalue = new ArrayList<>();
    int intervelValue;

    public FiveMinuteWData(String date, String startTime, String endTime, ArrayList<Integer> codevalue, int intervelValue) {
        this.mDate = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.intervelValue = intervelValue;
        this.codevalue = codevalue;
    }

    public FiveMinuteWData() {
    }

    public String getMacAddress() {
        return mac_address;
    }

    public void setMacAddress(String macAddress) {
        this.mac_address = macAddress;
    }

    public ArrayList<Integer> getCodevalue() {
        return codevalue;
    }

    public void setCodevalue(ArrayList<Integer> codevalue) {
        this.codevalue = codevalue;
    }

    public String getDate() {
        return DateFormatUtils.formatDate(mDate);
    }

    public void setDate(String mAddTime) {
        this.mDate = mAddTime;
    }

    /**
     * Times are stored raw and formatted only on read, while buildId uses the raw startTime.
     */
    public String getStartTime() {
        return DateFormatUtils.formatTime(startTime);
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return DateFormatUtils.formatTime(endTime);
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIntervelValue() {
        return intervelValue;
    }

    public void setIntervelValue(int intervelValue) {
        this.intervelValue = intervelValue;
    }

    /**
     * Joins the raw MAC, raw date and raw start time with single spaces, so "M", "D" and "S" give
     * "M D S"; a null part becomes the text "null".
     */
    public String buildId() {
        id = mac_address + " " + mDate + " " + startTime;
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "FiveMinuteWData{" +
                "mDate='" + mDate + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", intervelValue=" + intervelValue +
                ", codevalue=" + codevalue +
                '}';
    }

    public static class OtherDataBean {
        @SerializedName("codedValues")
        private List<Integer> codedValues;
    }
}
