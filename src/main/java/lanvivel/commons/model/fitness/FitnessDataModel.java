/*
 * Carries one day's fitness activity, either walk steps or sleep minutes, with an optional time
 * log of interval records, and converts between that form and the device-side record types.
 * populateFrom fills the fields and builds the time log from a daily record plus its list of
 * interval records. toDailyWalkData, toSleepData and toDataLogs go the other way, and each returns
 * null when no connected-device MAC address is stored in preferences. When a time log is present,
 * the sleep getters recompute their totals from it and write the result back into the field.
 * Numbers travel as strings and are parsed with Integer.parseInt on the way out, so they must hold
 * plain ints.
 */
package lanvivel.commons.model.fitness;

import android.content.Context;

import lanvivel.commons.model.server.fitnessmodel.PersonalBest;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DailySleepData;
import unnamed.FitnessSummaryItem;
import unnamed.FitnessUtils;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.SleepMinuteData;
import com.google.gson.annotations.SerializedName;

public class FitnessDataModel {

    /**
     * Null until populateFrom or setTimeLog supplies it; once set, its logs take precedence over
     * the stored sleep totals in the three sleep getters.
     */
    public TimeLogBean timeLog;
    public String date;
    public String activityType;
    public String createdDate;
    /**
     * The daily total as decimal text: a step count for WALK records and minutes for SLEEP
     * records, parsed with Integer.parseInt by formatValue, formatValueRange, toDailyWalkData and
     * toSleepData.
     */
    public String value;
    public String activityBaseUnit;
    private String userDeviceId;
    /**
     * meters and calories have no setter in this class, and toDailyWalkData copies them across as
     * they are.
     */
    private String meters;
    private String calories;
    private List<PersonalBest> fitnessStats;
    /**
     * Stored totals that are returned as they are when there is no time log; otherwise the getters
     * overwrite them with sums taken from the logs.
     */
    private String deepSleep;
    private String lightSleep;
    private String awake;
    private String pace;

    public FitnessDataModel() {
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Sums deepSleep over all logs, skipping null entries, so "30", null and "45" give "75", and
     * caches that sum in the field. With a time log whose list is null or empty, it returns the
     * stored value unchanged rather than "0".
     */
    public String getDeepSleep() {
        if (getTimeLog() == null) {
            return this.deepSleep;
        } else {
            List<TimeLogBean.LogsBean> logsBeanList = getTimeLog().getLogs();
            int count = 0;
            if (logsBeanList != null && logsBeanList.size() > 0) {
                for (TimeLogBean.LogsBean logsBean : logsBeanList) {
                    // Each log must carry a non-null otherData, and a non-numeric deepSleep string
                    // throws NumberFormatException here.
                    if (logsBean.otherData.deepSleep != null) {
                        count += Integer.parseInt(logsBean.otherData.deepSleep);
                    }
                }
                deepSleep = String.valueOf(count);
            }
        }
        return deepSleep;
    }

    /**
     * Same summing and caching as getDeepSleep, applied to lightSleep.
     */
    public String getLightSleep() {
        if (getTimeLog() == null) {
            return this.lightSleep;
        } else {
            List<TimeLogBean.LogsBean> logsBeanList = getTimeLog().getLogs();
            int count = 0;
            if (logsBeanList != null && logsBeanList.size() > 0) {
                for (TimeLogBean.LogsBean logsBean : logsBeanList) {
                    if (logsBean.otherData.lightSleep != null) {
                        count += Integer.parseInt(logsBean.otherData.lightSleep);
                    }
                }
                lightSleep = String.valueOf(count);
            }
        }
        return lightSleep;
    }

    /**
     * Same summing and caching as getDeepSleep, applied to awake.
     */
    public String getAwake() {
        if (getTimeLog() == null) {
            return this.awake;
        } else {
            List<TimeLogBean.LogsBean> logsBeanList = getTimeLog().getLogs();
            int count = 0;
            if (logsBeanList != null && logsBeanList.size() > 0) {
                for (TimeLogBean.LogsBean logsBean : logsBeanList) {
                    if (logsBean.otherData.awake != null) {
                        count += Integer.parseInt(logsBean.otherData.awake);
                    }
                }
                awake = String.valueOf(count);
            }
        }
        return awake;
    }

    public List<PersonalBest> getFitnessStats() {
        return fitnessStats;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Parses value as an int and passes it with the stride length to FitnessUtils.formatDistance;
     * a null value gives an empty string.
     */
    public String formatValue(float strideLength) {
        if (getValue() != null) {
            return FitnessUtils.formatDistance(Integer.parseInt(getValue()), strideLength);
        } else {
            return "";
        }
    }

    /**
     * Same null rule as formatValue, passing the parsed value with min and max to
     * FitnessUtils.formatStepDistance.
     */
    public String formatValueRange(float min, float max) {
        if (getValue() != null) {
            return FitnessUtils.formatStepDistance(Integer.parseInt(getValue()), min, max);
        } else {
            return "";
        }
    }

    public TimeLogBean getTimeLog() {
        return timeLog;
    }

    public void setTimeLog(TimeLogBean timeLog) {
        this.timeLog = timeLog;
    }

    public String getPace() {
        return pace;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    // args[0] is the daily record, args[1] the list of its interval records
    public void populateFrom(Object... args) {
        // The branch is chosen by the runtime type of args[0]: DailyWalkData gives a WALK record
        // in STEPS, while FitnessSummaryItem or DailySleepData gives a SLEEP record in MINUTES,
        // and any other type leaves the object unchanged. Inside a branch, args[1] is read, and
        // when it is a List, get(0) is called on it, so that list must not be empty.
        if (args[0] instanceof DailyWalkData) {
            DailyWalkData dailyWalkData = (DailyWalkData) args[0];
            activityBaseUnit = "STEPS";
            activityType = "WALK";
            // Both dates come from getDate, so they hold DailyWalkData's formatted date rather
            // than the raw one.
            createdDate = dailyWalkData.getDate();
            date = dailyWalkData.getDate();
            setValue(dailyWalkData.getValue() + "");
            setPace(dailyWalkData.getPace());
            // Only the first element is type-checked, and the unchecked cast trusts every other
            // element to be FiveMinuteWData as well.
            if (args[1] instanceof List && ((List) args[1]).get(0) instanceof FiveMinuteWData) {
                List<FiveMinuteWData> fiveMinWalkDataList = (List<FiveMinuteWData>) args[1];
                List<TimeLogBean.LogsBean> logsBeans = new ArrayList<>();
                for (FiveMinuteWData dailyWalkData1 : fiveMinWalkDataList) {
                    TimeLogBean.LogsBean logsBean = new TimeLogBean.LogsBean();
                    // Times come through FiveMinuteWData's formatting getters, and its codevalue
                    // list is stored by reference. No minute counts are set on these logs, so the
                    // sleep getters skip them when summing.
                    logsBean.setStartTime(dailyWalkData1.getStartTime());
                    logsBean.setEndTime(dailyWalkData1.getEndTime());
                    TimeLogBean.LogsBean.OtherDataBean otherData = new TimeLogBean.LogsBean.OtherDataBean();
                    otherData.setCodedValues(dailyWalkData1.getCodevalue());
                    logsBean.setOtherData(otherData);
                    logsBeans.add(logsBean);
                }
                // Each call with a usable list replaces the whole time log rather than merging
                // into it.
                setTimeLog(new TimeLogBean(logsBeans));
            }
        } else if (args[0] instanceof FitnessSummaryItem) {
            FitnessSummaryItem fitnessSummaryItem = (FitnessSummaryItem) args[0];
            activityBaseUnit = "MINUTES";
            activityType = "SLEEP";
            createdDate = fitnessSummaryItem.getDate();
            date = fitnessSummaryItem.getDate();
            setValue(fitnessSummaryItem.getValue() + "");
            // The same first-element check as the walk branch decides whether a time log is built.
            if (args[1] instanceof List && ((List) args[1]).get(0) instanceof SleepMinuteData) {
                List<SleepMinuteData> dailySleepData = (List<SleepMinuteData>) args[1];
                List<TimeLogBean.LogsBean> logsBeans = new ArrayList<>();
                for (SleepMinuteData dailySleepData1 : dailySleepData) {
                    TimeLogBean.LogsBean logsBean = new TimeLogBean.LogsBean();
                    logsBean.setStartTime(dailySleepData1.getStartTime());
                    logsBean.setEndTime(dailySleepData1.getEndTime());
                    // Each minute record maps score to awake, deep minutes to deepSleep and
                    // shallow minutes to lightSleep. toSleepRecord reverses exactly this mapping,
                    // so the two must change together.
                    logsBean.setIntervalValue(dailySleepData1.getIntervalValue() + "");
                    TimeLogBean.LogsBean.OtherDataBean otherData = new TimeLogBean.LogsBean.OtherDataBean();
                    otherData.setAwake(dailySleepData1.getScore() + "");
                    otherData.setDeepSleep(dailySleepData1.getDeepMinutes() + "");
                    otherData.setLightSleep(dailySleepData1.getShallowMinutes() + "");
                    otherData.setCodedValues(dailySleepData1.getIntervals());
                    logsBean.setOtherData(otherData);
                    logsBeans.add(logsBean);
                }
                setTimeLog(new TimeLogBean(logsBeans));
            }
        } else if (args[0] instanceof DailySleepData) {
            DailySleepData dailySleepData = (DailySleepData) args[0];
            activityBaseUnit = "MINUTES";
            activityType = "SLEEP";
            createdDate = dailySleepData.getDate();
            date = dailySleepData.getDate();
            // Unlike the FitnessSummaryItem branch, value is deep plus light sleep with awake time
            // left out, so 120 deep and 300 light give "420".
            setValue((dailySleepData.getDeepSleep() + dailySleepData.getLightSleep()) + "");
            // The log building below repeats the FitnessSummaryItem branch step for step.
            if (args[1] instanceof List && ((List) args[1]).get(0) instanceof SleepMinuteData) {
                List<SleepMinuteData> dailySleepData2 = (List<SleepMinuteData>) args[1];
                List<TimeLogBean.LogsBean> logsBeans = new ArrayList<>();
                for (SleepMinuteData dailySleepData1 : dailySleepData2) {
                    TimeLogBean.LogsBean logsBean = new TimeLogBean.LogsBean();
                    logsBean.setStartTime(dailySleepData1.getStartTime());
                    logsBean.setEndTime(dailySleepData1.getEndTime());
                    logsBean.setIntervalValue(dailySleepData1.getIntervalValue() + "");
                    TimeLogBean.LogsBean.OtherDataBean otherData = new TimeLogBean.LogsBean.OtherDataBean();
                    otherData.setAwake(dailySleepData1.getScore() + "");
                    otherData.setDeepSleep(dailySleepData1.getDeepMinutes() + "");
                    otherData.setLightSleep(dailySleepData1.getShallowMinutes() + "");
                    otherData.setCodedValues(dailySleepData1.getIntervals());
                    logsBean.setOtherData(otherData);
                    logsBeans.add(logsBean);
                }
                setTimeLog(new TimeLogBean(logsBeans));
            }
        }
    }

    /**
     * Returns null unless activityType equals WALK ignoring case and a connected MAC is stored.
     * activityType must be non-null, and value must parse as an int.
     */
    public DailyWalkData toDailyWalkData(Context context) {
        if (this.activityType.equalsIgnoreCase("WALK")) {
            // The MAC comes from preferences rather than from this record, so the result is tagged
            // with whichever device is currently stored; the empty default means none is
            // connected.
            String macAddress = PreferenceUtils.getString(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
            if (!AppUtils.isEmptyString(macAddress)) {
                DailyWalkData dailyWalkData = new DailyWalkData();
                dailyWalkData.setMacAddress(macAddress);
                dailyWalkData.setDate(date);
                dailyWalkData.setValue(Integer.parseInt(value));
                dailyWalkData.setCalories(calories);
                dailyWalkData.setMeters(meters);
                dailyWalkData.setPace(pace);
                return dailyWalkData;
            }
        }
        return null;
    }

    public DailySleepData toSleepData(Context context) {
        // Uses the same gates as toDailyWalkData, but for SLEEP.
        if (this.activityType.equalsIgnoreCase("SLEEP")) {
            String macAddress = PreferenceUtils.getString(context,
                    CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
            if (!AppUtils.isEmptyString(macAddress)) {
                DailySleepData dailySleepData = new DailySleepData();
                dailySleepData.setMacAddress(macAddress);
                dailySleepData.setDate(date);
                // sleepValue takes value as stored, not the sum the getters below compute.
                dailySleepData.setSleepValue(Integer.parseInt(value));
                // The totals come through the getters, so with a time log present they are
                // recomputed sums. A null total leaves that DailySleepData setter uncalled.
                if (getDeepSleep() != null) {
                    dailySleepData.setDeepSleep(Integer.parseInt(getDeepSleep()));
                }
                if (getLightSleep() != null) {
                    dailySleepData.setLightSleep(Integer.parseInt(getLightSleep()));
                }
                if (getAwake() != null) {
                    dailySleepData.setAwakeTime(Integer.parseInt(getAwake()));
                }
                return dailySleepData;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when there is no time log or its list is null or empty.
     * Otherwise it builds one entry per log in order, each stamped with this record's date, and an
     * entry is null when toSleepRecord finds no connected MAC.
     */
    public List<SleepMinuteData> toDataLogs(Context context) {
        List<SleepMinuteData> sleepRecords = null;
        if (getTimeLog() != null && getTimeLog().getLogs() != null && getTimeLog().getLogs().size() > 0) {
            sleepRecords = new ArrayList<>();
            List<TimeLogBean.LogsBean> logsBeanList = getTimeLog().getLogs();
            for (TimeLogBean.LogsBean logsBean : logsBeanList) {
                sleepRecords.add(logsBean.toSleepRecord(context, date));
            }
        }
        return sleepRecords;
    }

    @Override
    public String toString() {
        // date is printed under the key mDate, while pace and the three sleep totals are left out.
        return "{" +
                "userDeviceId='" + userDeviceId + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", mDate='" + date + '\'' +
                ", activityType='" + activityType + '\'' +
                ", activityBaseUnit='" + activityBaseUnit + '\'' +
                ", value='" + value + '\'' +
                ", meters='" + meters + '\'' +
                ", calories='" + calories + '\'' +
                ", timeLog=" + timeLog +
                ", fitnessStats=" + fitnessStats +
                '}';
    }

    /**
     * Keeps the list it is given without copying it, so later changes to that list show through
     * getLogs.
     */
    public static class TimeLogBean {
        private List<LogsBean> logs;

        public TimeLogBean(List<LogsBean> logs) {
            this.logs = logs;
        }

        public List<LogsBean> getLogs() {
            return logs;
        }

        @Override
        public String toString() {
            return "{" +
                    "logs=" + logs +
                    '}';
        }

        public static class LogsBean {
            public String startTime;
            public String endTime;
            public String intervalValue;
            public OtherDataBean otherData;
            private String intervalCalories;

            /**
             * Reads the connected MAC on every call and returns null when none is stored; the MAC
             * becomes the record's tag. Each numeric field is parsed only when its string is
             * non-null, and any non-numeric string throws NumberFormatException.
             */
            public SleepMinuteData toSleepRecord(Context context, String date) {
                String macAddress = PreferenceUtils.getString(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
                if (!AppUtils.isEmptyString(macAddress)) {
                    SleepMinuteData sleepRecord = new SleepMinuteData();
                    sleepRecord.setDate(date);
                    sleepRecord.setStartTime(startTime);
                    sleepRecord.setEndTime(endTime);
                    sleepRecord.setTag(macAddress);
                    if (intervalValue != null) {
                        sleepRecord.setIntervalValue(Integer.parseInt(intervalValue));
                    }
                    if (otherData != null && otherData.awake != null) {
                        sleepRecord.setScore(Integer.parseInt(otherData.awake));
                    }
                    if (otherData != null && otherData.lightSleep != null) {
                        sleepRecord.setShallowMinutes(Integer.parseInt(otherData.lightSleep));
                    }
                    if (otherData != null && otherData.deepSleep != null) {
                        sleepRecord.setDeepMinutes(Integer.parseInt(otherData.deepSleep));
                    }
                    if (otherData != null) {
                        // The cast requires codedValues to be an ArrayList, as it is when the walk
                        // branch of populateFrom stores FiveMinuteWData's list. A null list passes
                        // the cast as null.
                        sleepRecord.setIntervals((ArrayList<Integer>) otherData.getCodedValues());
                    }
                    return sleepRecord;
                }
                return null;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public void setIntervalValue(String intervalValue) {
                this.intervalValue = intervalValue;
            }

            public void setOtherData(OtherDataBean otherData) {
                this.otherData = otherData;
            }

            @Override
            public String toString() {
                return "{" +
                        "startTime='" + startTime + '\'' +
                        ", endTime='" + endTime + '\'' +
                        ", intervalValue='" + intervalValue + '\'' +
                        ", intervalCalories='" + intervalCalories + '\'' +
                        ", otherData=" + otherData +
                        '}';
            }

            /**
             * Per-interval minute counts held as strings. The SerializedName names match the field
             * names.
             */
            public static class OtherDataBean {
                /**
                 * Holds the list handed to setCodedValues itself, and getCodedValues returns that
                 * same object.
                 */
                private List<Integer> codedValues;
                @SerializedName("deepSleep")
                private String deepSleep;
                @SerializedName("lightSleep")
                private String lightSleep;
                @SerializedName("awake")
                private String awake;

                public List<Integer> getCodedValues() {
                    return codedValues;
                }

                public void setCodedValues(List<Integer> codedValues) {
                    this.codedValues = codedValues;
                }

                @Override
                public String toString() {
                    // Only codedValues is printed; the three minute counts are left out.
                    return "{" +
                            "codedValues=" + codedValues +
                            '}';
                }

                public void setAwake(String awake) {
                    this.awake = awake;
                }

                public void setLightSleep(String lightSleep) {
                    this.lightSleep = lightSleep;
                }

                public void setDeepSleep(String deepSleep) {
                    this.deepSleep = deepSleep;
                }
            }
        }
    }
}
