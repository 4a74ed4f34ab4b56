/*
 * Parcelable step-count sample for one moment, built from a Calendar. At construction its instant
 * is split into date fields, day of week, week of year and a five-minute slot index. Every field
 * except the step type is final. Parcel writing and reading list the fields in the same order,
 * which differs from declaration order.
 */
package net.veltalio.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;

import net.veltalio.baselib.base.BaseModel;
import net.veltalio.baselib.util.MLog;

public class StepInfo extends BaseModel implements Parcelable {
    /**
     * Slot width in minutes for mTimeSerialNumber: 60 / 5 gives 12 slots per hour, so slots run
     * from 0 to 287 across a day.
     */
    public static final int TIME_UNIT_IN_MIN = 5;
    private static final String TAG = "StepInfo";
    private static final boolean DEBUG = MLog.DEBUG;
    // 命令 id-mac-type-时间戳-步数-类型
    public final String mDeviceId;
    public final String mMac;
    public final String mDeviceType;
    public final long mTime;
    public final int mYear;
    public final int mMonth;
    public final int mDay;
    public final int mHour;
    public final int mMinute;
    public final int mTimeSerialNumber;
    public final int mDayOfWeek;
    public final int mWeekOfYear;
    public final int mStepCount;
    public String mStepType;

    /**
     * Step count and type come before the slot and week fields here, matching writeToParcel; both
     * must change together.
     */
    protected StepInfo(Parcel in) {
        mDeviceId = in.readString();
        mMac = in.readString();
        mDeviceType = in.readString();
        mTime = in.readLong();
        mYear = in.readInt();
        mMonth = in.readInt();
        mDay = in.readInt();
        mHour = in.readInt();
        mMinute = in.readInt();
        mStepCount = in.readInt();
        mStepType = in.readString();
        mTimeSerialNumber = in.readInt();
        mDayOfWeek = in.readInt();
        mWeekOfYear = in.readInt();
    }

    /**
     * Fields are read from c in its own time zone. mMonth is zero-based as in Calendar, so January
     * is 0. mDayOfWeek uses Calendar constants starting at Sunday = 1, and week of year depends on
     * c's first-day-of-week settings.
     */
    public StepInfo(String deviceId, String mac, Calendar c, int stepCount, String stepType) {
        this.mDeviceId = deviceId;
        this.mMac = mac;
        this.mDeviceType = "watch";
        this.mTime = c.getTimeInMillis();

        this.mYear = c.get(Calendar.YEAR);
        this.mMonth = c.get(Calendar.MONTH);
        this.mDay = c.get(Calendar.DAY_OF_MONTH);
        this.mHour = c.get(Calendar.HOUR_OF_DAY);
        this.mMinute = c.get(Calendar.MINUTE);
        // Integer division floors to the slot: 13:47 gives 13 * 12 + 47 / 5 = 156 + 9 = 165.
        this.mTimeSerialNumber = this.mHour * (60 / TIME_UNIT_IN_MIN) + this.mMinute / TIME_UNIT_IN_MIN;
        this.mDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        this.mWeekOfYear = c.get(Calendar.WEEK_OF_YEAR);
        this.mStepCount = stepCount;
        this.mStepType = stepType;
        // A null or empty type defaults to walk.
        if (TextUtils.isEmpty(this.mStepType)) {
            this.mStepType = "walk";
        }

    }

    /**
     * Rebuilds instances for Android's Parcelable mechanism through the protected constructor.
     */
    public static final Creator<StepInfo> CREATOR = new Creator<StepInfo>() {
        @Override
        public StepInfo createFromParcel(Parcel in) {
            return new StepInfo(in);
        }

        @Override
        public StepInfo[] newArray(int size) {
            return new StepInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StepInfo{" +
                "mDeviceId='" + mDeviceId + '\'' +
                ", mMac='" + mMac + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mTime=" + mTime +
                ", mYear=" + mYear +
                ", mMonth=" + mMonth +
                ", mDay=" + mDay +
                ", mHour=" + mHour +
                ", mMinute=" + mMinute +
                ", mStepCount=" + mStepCount +
                ", mStepType='" + mStepType + '\'' +
                ", mTimeSerialNumber=" + mTimeSerialNumber +
                ", mDayOfWeek=" + mDayOfWeek +
                ", mWeekOfYear=" + mWeekOfYear +
                '}';
    }

    /**
     * The flags argument is ignored; the Parcel constructor reads these fields back in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeString(mMac);
        dest.writeString(mDeviceType);
        dest.writeLong(mTime);
        dest.writeInt(mYear);
        dest.writeInt(mMonth);
        dest.writeInt(mDay);
        dest.writeInt(mHour);
        dest.writeInt(mMinute);
        dest.writeInt(mStepCount);
        dest.writeString(mStepType);
        dest.writeInt(mTimeSerialNumber);
        dest.writeInt(mDayOfWeek);
        dest.writeInt(mWeekOfYear);
    }
}
