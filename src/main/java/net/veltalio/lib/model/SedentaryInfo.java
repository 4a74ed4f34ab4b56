/*
 * Holds one sedentary-reminder setting: an on flag, start and end hour and minute, a reminder
 * interval and a second on/off flag. It converts that setting to and from three encodings: a
 * 7-byte array, a 7-int array and a long that packs one byte per field. getSedentaryFlag and
 * initSedentaryInfoByFlag are inverses for field values in 0..255. The setters store any int
 * unchecked.
 */
package net.veltalio.lib.model;

public class SedentaryInfo {
    private final int BIT_NUM_1_BYTE = 8;
    /**
     * Minimum element count the array constructors accept, one element per field; elements beyond
     * the seventh are ignored.
     */
    private final int INFO_BYTE_NUM = 7;
    private int endHour;
    private int endMinute;
    private boolean isDndsOn;
    private boolean isOn;
    private int remindInterval;
    private int startHour;
    private int startMinute;

    public SedentaryInfo() {
        this.isOn = false;
        this.startHour = 0;
        this.startMinute = 0;
        this.endHour = 0;
        this.endMinute = 0;
        this.remindInterval = 0;
        this.isDndsOn = false;
    }

    public SedentaryInfo(long flag) {
        initSedentaryInfoByFlag(flag);
    }

    /**
     * Shorter or null input leaves everything off and zero. Bytes are read unsigned, and the on
     * flag counts only when its byte is exactly 1, so a byte of 2 reads as off.
     */
    public SedentaryInfo(byte[] payload) {
        if (payload == null || payload.length < INFO_BYTE_NUM) {
            isOn = false;
            startHour = 0;
            startMinute = 0;
            endHour = 0;
            endMinute = 0;
            remindInterval = 0;
        } else {
            isOn = (payload[0] & 0xff) == 1;
            startHour = payload[1] & 0xff;
            startMinute = payload[2] & 0xff;
            endHour = payload[3] & 0xff;
            endMinute = payload[4] & 0xff;
            remindInterval = payload[5] & 0xff;
            boolean dndsOn = true;
            if ((payload[6] & 0xff) != 1) {
                dndsOn = false;
            }
            isDndsOn = dndsOn;
        }
    }

    /**
     * Values are stored unmasked, so numbers above 255 survive here but are cut down when packed:
     * 300 packs as 300 & 0xff = 44.
     */
    public SedentaryInfo(int[] values) {
        boolean dndsOn = true;
        if (values == null || values.length < INFO_BYTE_NUM) {
            this.isOn = false;
            this.startHour = 0;
            this.startMinute = 0;
            this.endHour = 0;
            this.endMinute = 0;
            this.remindInterval = 0;
        } else {
            this.isOn = values[0] == 1;
            this.startHour = values[1];
            this.startMinute = values[2];
            this.endHour = values[3];
            this.endMinute = values[4];
            this.remindInterval = values[5];
            if (values[6] != 1) {
                dndsOn = false;
            }
            this.isDndsOn = dndsOn;
        }
    }

    public int getEndHour() {
        return this.endHour;
    }

    public int getEndMinute() {
        return this.endMinute;
    }

    public int getRemindInterval() {
        return this.remindInterval;
    }

    /**
     * Byte i of the result holds field i in constructor order. For example, isOn true, 9:00 to
     * 18:30, interval 60 and the second flag on packs as 0x013C1E12000901. Each value is widened
     * to long before shifting, because an int shifted by 32 or more would wrap around.
     */
    public long getSedentaryFlag() {
        return (0 | ((long) (this.isOn ? 1 : 0))) | (((long) (this.startHour & 0xff)) << 8)
                | (((long) (this.startMinute & 0xff)) << 16) | (((long) (this.endHour & 0xff)) << 24)
                | (((long) (this.endMinute & 0xff)) << 32) | (((long) (this.remindInterval & 0xff)) << 40)
                | (((long) (this.isDndsOn ? 1 : 0)) << 48);
    }

    public int getStartHour() {
        return this.startHour;
    }

    public int getStartMinute() {
        return this.startMinute;
    }

    /**
     * Overwrites every field of this object. Bits above byte 6 are ignored, and a flag byte other
     * than 1 reads as off.
     */
    public void initSedentaryInfoByFlag(long flag) {
        boolean dndsOn = true;
        this.isOn = (255 & flag) == 1;
        this.startHour = (int) ((flag >> 8) & 255);
        this.startMinute = (int) ((flag >> 16) & 255);
        this.endHour = (int) ((flag >> 24) & 255);
        this.endMinute = (int) ((flag >> 32) & 255);
        this.remindInterval = (int) ((flag >> 40) & 255);
        if (((flag >> 48) & 255) != 1) {
            dndsOn = false;
        }
        this.isDndsOn = dndsOn;
    }

    public boolean isDndsOn() {
        return this.isDndsOn;
    }

    public boolean isOn() {
        return this.isOn;
    }

    public void setDndsOn(boolean isDndsOn) {
        this.isDndsOn = isDndsOn;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }

    /**
     * Stored as given; only the low 8 bits reach getSedentaryFlag.
     */
    public void setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    @Override
    public String toString() {
        return "SedentaryInfo{" +
                "isOn=" + isOn +
                ", startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", endHour=" + endHour +
                ", endMinute=" + endMinute +
                ", remindInterval=" + remindInterval +
                ", isDndsOn=" + isDndsOn +
                '}';
    }
}
