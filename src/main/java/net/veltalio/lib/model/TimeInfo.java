package net.veltalio.lib.model;

/**
 * Where the hour and minute hands stand, as the user set them while calibrating; the timing
 * command sends it with the phone's clock.
 */
public class TimeInfo {
    private int hour;
    private int minute;

    public TimeInfo(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
