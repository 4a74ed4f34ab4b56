/*
 * Parcelable record of one sleep period reported by a device. Two final identity strings are set
 * by every constructor, alongside mutable minute totals, a sleep-type string and a start time in
 * milliseconds. Instances cross processes through writeToParcel and CREATOR, which rebuilds them
 * with the protected Parcel constructor, so those two must agree field for field.
 */
package net.veltalio.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.veltalio.baselib.base.BaseModel;
import net.veltalio.baselib.util.MLog;

// 手表端传入睡眠信息对象，根据时间和时长记录睡眠信息，深睡、浅睡、（醒来）
// 每次送来信息包括：id type totalTimeInMin deepTimeInMin shallowTimeInMin awakeTimeInMin nightStartTimeInMilliSecond
public class SleepInfo extends BaseModel implements Parcelable {
    private static final String TAG = "SleepInfo";
    private static final boolean DEBUG = MLog.DEBUG;
    public final String mDeviceId;
    public final String mDeviceType;
    private int mSleepTotalMinutes;
    private int mSleepDeepMinutes;
    private int mSleepShallowMinutes;
    private int mAwakeMinutes;
    private String mSleepType;
    private long mTimeMillis;

    /**
     * Must read in exactly the order writeToParcel writes; reordering either side shifts every
     * later field.
     */
    protected SleepInfo(Parcel in) {
        mDeviceId = in.readString();
        mDeviceType = in.readString();
        mSleepTotalMinutes = in.readInt();
        mSleepDeepMinutes = in.readInt();
        mSleepShallowMinutes = in.readInt();
        mAwakeMinutes = in.readInt();
        mSleepType = in.readString();
        mTimeMillis = in.readLong();
    }

    /**
     * Leaves all minute counts and the start time at 0, and the sleep type null, until the setters
     * fill them.
     */
    public SleepInfo(String deviceId, String deviceType) {
        this.mDeviceId = deviceId;
        this.mDeviceType = deviceType;
    }

    /**
     * Sets only the total; deep, shallow and awake minutes stay 0 until they are set.
     */
    public SleepInfo(String deviceId, String deviceType, String sleepType, long startTimeMS, int sleepTotalMinutes) {
        this.mDeviceId = deviceId;
        this.mDeviceType = deviceType;
        this.mSleepType = sleepType;
        this.mTimeMillis = startTimeMS;
        this.mSleepTotalMinutes = sleepTotalMinutes;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel;
     * createFromParcel delegates to the protected constructor.
     */
    public static final Creator<SleepInfo> CREATOR = new Creator<SleepInfo>() {
        @Override
        public SleepInfo createFromParcel(Parcel in) {
            return new SleepInfo(in);
        }

        @Override
        public SleepInfo[] newArray(int size) {
            return new SleepInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAwakeMinutes() {
        return mAwakeMinutes;
    }

    public int getSleepDeepMinutes() {
        return mSleepDeepMinutes;
    }

    public int getSleepShallowMinutes() {
        return mSleepShallowMinutes;
    }

    public int getSleepTotalMinutes() {
        return mSleepTotalMinutes;
    }

    public String getSleepType() {
        return mSleepType;
    }

    /**
     * Returns the value passed as startTimeMS or through setStartTimeMS.
     */
    public long getStartTimeMS() {
        return mTimeMillis;
    }

    public void setAwakeMinutes(int awakeMinutes) {
        this.mAwakeMinutes = awakeMinutes;
    }

    /**
     * Part minutes are stored independently of the total; nothing keeps deep, shallow and awake
     * minutes summing to it.
     */
    public void setSleepDeepMinutes(int sleepDeepMinutes) {
        this.mSleepDeepMinutes = sleepDeepMinutes;
    }

    public void setSleepShallowMinutes(int sleepShallowMinutes) {
        this.mSleepShallowMinutes = sleepShallowMinutes;
    }

    public void setSleepTotalMinutes(int sleepTotalMinutes) {
        this.mSleepTotalMinutes = sleepTotalMinutes;
    }

    public void setSleepType(String sleepType) {
        this.mSleepType = sleepType;
    }

    public void setStartTimeMS(long timeMS) {
        this.mTimeMillis = timeMS;
    }

    @Override
    public String toString() {
        return "SleepInfo{" +
                "mDeviceId='" + mDeviceId + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mSleepTotalMinutes=" + mSleepTotalMinutes +
                ", mSleepDeepMinutes=" + mSleepDeepMinutes +
                ", mSleepShallowMinutes=" + mSleepShallowMinutes +
                ", mAwakeMinutes=" + mAwakeMinutes +
                ", mSleepType='" + mSleepType + '\'' +
                ", mTimeMillis=" + mTimeMillis +
                '}';
    }

    /**
     * The flags argument is ignored; the field order here defines the layout that the Parcel
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceType);
        dest.writeInt(mSleepTotalMinutes);
        dest.writeInt(mSleepDeepMinutes);
        dest.writeInt(mSleepShallowMinutes);
        dest.writeInt(mAwakeMinutes);
        dest.writeString(mSleepType);
        dest.writeLong(mTimeMillis);
    }

}
