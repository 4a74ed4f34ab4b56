/*
 * Holds a sedentary-reminder setup: start and end hour and minute, an interval hour and minute,
 * and on and siesta flags stored as ints. It turns these into one of two library forms,
 * SedentaryInfo or a SedentaryAlert payload. Every time field starts at -1 to mean not set.
 * isConfigComplete relies on that marker.
 */
package com.renvaria.android.titanconnected.model;

import net.veltalio.lib.model.SedentaryInfo;

import unnamed.SedentaryAlert;

public class IdleAlertModel {
    /**
     * -1 means no value has been chosen yet; isConfigComplete treats it as missing when the alert
     * is on.
     */
    int sedentaryStartHour = -1;
    int sendetaryEndHour = -1;
    int sendetaryStartMinute = -1;
    int sendetaryEndMinute = -1;
    int intervalHour = -1;
    int intervalMinute = -1;
    /**
     * Int flags: toSedentaryInfo treats any nonzero value as on, while toPayload and
     * isConfigComplete treat only 1 as on.
     */
    int isOn;
    int isSiestaOn;

    public int getIsOn() {
        return isOn;
    }

    public void setIsOn(int isOn) {
        this.isOn = isOn;
    }

    public int getIsSiestaOn() {
        return isSiestaOn;
    }

    public void setIsSiestaOn(int isSiestaOn) {
        this.isSiestaOn = isSiestaOn;
    }

    public int getSedentaryStartHour() {
        return sedentaryStartHour;
    }

    public void setSedentaryStartHour(int sedentaryStartHour) {
        this.sedentaryStartHour = sedentaryStartHour;
    }

    public int getSendetaryEndHour() {
        return sendetaryEndHour;
    }

    public void setSendetaryEndHour(int sendetaryEndHour) {
        this.sendetaryEndHour = sendetaryEndHour;
    }

    public int getSendetaryStartMinute() {
        return sendetaryStartMinute;
    }

    public void setSendetaryStartMinute(int sendetaryStartMinute) {
        this.sendetaryStartMinute = sendetaryStartMinute;
    }

    public int getSendetaryEndMinute() {
        return sendetaryEndMinute;
    }

    public void setSendetaryEndMinute(int sendetaryEndMinute) {
        this.sendetaryEndMinute = sendetaryEndMinute;
    }

    public int getIntervalHour() {
        return intervalHour;
    }

    public void setIntervalHour(int intervalHour) {
        this.intervalHour = intervalHour;
    }

    public int getIntervalMinute() {
        return intervalMinute;
    }

    public void setIntervalMinute(int intervalMinute) {
        this.intervalMinute = intervalMinute;
    }

    public SedentaryInfo toSedentaryInfo() {
        SedentaryInfo info = new SedentaryInfo();
        info.setStartHour(sedentaryStartHour);
        info.setEndHour(sendetaryEndHour);
        info.setStartMinute(sendetaryStartMinute);
        info.setEndMinute(sendetaryEndMinute);
        // Only the interval minutes become the remind interval; intervalHour is not used by this
        // conversion.
        info.setRemindInterval(intervalMinute);
        info.setOn(isOn != 0);
        info.setDndsOn(isSiestaOn != 0);

        return info;
    }

    /**
     * intervalHour goes to the interval and intervalMinute to the threshold, and the siesta flag
     * is not passed. Enabled is true only when isOn is exactly 1. So isOn 2 counts as off here,
     * though toSedentaryInfo would set it on.
     */
    public SedentaryAlert toPayload() {
        SedentaryAlert sedentaryAlert = new SedentaryAlert();
        sedentaryAlert.setStartHour(sedentaryStartHour);
        sedentaryAlert.setStartMinute(sendetaryStartMinute);
        sedentaryAlert.setEndHour(sendetaryEndHour);
        sedentaryAlert.setEndMinute(sendetaryEndMinute);
        sedentaryAlert.setInterval(intervalHour);
        sedentaryAlert.setThreshold(intervalMinute);
        sedentaryAlert.setEnabled(isOn == 1 ? true : false);

        return sedentaryAlert;
    }

    /**
     * With isOn equal to 1, all four start and end fields and intervalMinute must differ from -1;
     * intervalHour is not checked. Any other isOn value returns true, so isOn 0 with every field
     * -1 still counts as complete.
     */
    public boolean isConfigComplete() {
        if(isOn == 1){
            return sendetaryEndHour != -1
                    && sendetaryEndMinute != -1
                    && sendetaryStartMinute != -1
                    && sedentaryStartHour != -1
                    && intervalMinute != -1;
        }else {
            return true;
        }
    }

}
