/*
 * Finds one night's sleep span in a noon-to-noon day of minute codes and wraps it in a
 * SleepDataModel. The constructor runs four steps in a fixed order, each reading fields the one
 * before set: the hour window, the start minute, the end minute, then the model. With no span
 * found the model is all zeros with -1 times; an empty or single-hour span hands the raw data to
 * SleepRangeParser instead.
 */
package unnamed;

import renvaria.com.ss01.sleep.filtering.SleepDataModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SleepAnalyzer extends BaseSleepParser {
    /**
     * A position in this array is the search order: 0 is 18:00, 3 is 21:00, 10 is 04:00 and 23 is
     * 17:00.
     */
    private final static int[] hoursOrder = {18, 19, 20, 21, 22, 23, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
    /**
     * Maps a clock hour to its 60-minute slot in the raw data, which starts at noon: hour 12 is
     * slot 0, hour 0 is slot 12.
     */
    private final static Map<Integer, Integer> hourToSlot = new HashMap<>();
    static {
        hourToSlot.put(12, 0);
        hourToSlot.put(13, 1);
        hourToSlot.put(14, 2);
        hourToSlot.put(15, 3);
        hourToSlot.put(16, 4);
        hourToSlot.put(17, 5);
        hourToSlot.put(18, 6);
        hourToSlot.put(19, 7);
        hourToSlot.put(20, 8);
        hourToSlot.put(21, 9);
        hourToSlot.put(22, 10);
        hourToSlot.put(23, 11);
        hourToSlot.put(0, 12);
        hourToSlot.put(1, 13);
        hourToSlot.put(2, 14);
        hourToSlot.put(3, 15);
        hourToSlot.put(4, 16);
        hourToSlot.put(5, 17);
        hourToSlot.put(6, 18);
        hourToSlot.put(7, 19);
        hourToSlot.put(8, 20);
        hourToSlot.put(9, 21);
        hourToSlot.put(10, 22);
        hourToSlot.put(11, 23);

    }

    private byte[] minuteData;
    private int startHour = -1, startMinute = -1, endHour = -1, endMinute = -1;
    private int totalMinutes = 0, lightMinutes = 0, awakeMinutes = 0, deepMinutes = 0;
    private SleepDataModel model;

    private int peakIndex = -1, peakScore = -1;
    private int startIndex = -1, endIndex = -1;
    Encoding encoding = Encoding.ENCODING_NONE;

    public SleepAnalyzer(byte[] raw, Encoding encoding) {
        super(raw, encoding);
        this.encoding = encoding;
        findSleepWindow();
        resolveStart();
        resolveEnd();
        buildModel();
    }

    private void buildModel() {
        minuteData = Arrays.copyOf(getRawData(), getRawData().length);
        if (startMinute == -1 || startHour == -1 || endMinute == -1 || endHour == -1) {
            Arrays.fill(minuteData, 0, getRawData().length, (byte) 0x00);
            model = new SleepDataModel(minuteData, -1, -1, -1, -1, 0, 0, 0, 0);
            return;
        }
        // E.g. a start at 23:10 is slot 11, minute 670, and an end at 06:30 is slot 18, minute
        // 1110; stages are counted over [start, end).
        int start = hourToSlot.get(startHour) * 60 + startMinute;
        int end = hourToSlot.get(endHour) * 60 + endMinute;
        Arrays.fill(minuteData, 0, start, (byte) 0x00);
        Arrays.fill(minuteData, end, minuteData.length - 1, (byte) 0x00);
        awakeMinutes = deepMinutes = lightMinutes = totalMinutes = 0;

        for (int i = start; i < end; i++) {
            if (minuteData[i] == 0x00)
                awakeMinutes++;
            else if (minuteData[i] == 0x02)
                deepMinutes++;
            else if (minuteData[i] == 0x01)
                lightMinutes++;
        }

        totalMinutes = deepMinutes + lightMinutes + awakeMinutes;
        // The fallback reads the unclipped raw data, and any exception there yields the empty
        // model with -1 times.
        if (totalMinutes == 0 || startHour == endHour) {
            // fall back to the block-based parser
            try {
                SleepRangeParser rangeParser = new SleepRangeParser(getRawData(), encoding);
                model = rangeParser.parseHours();
            } catch (Exception ex) {
                startHour = startMinute = endMinute = endHour = -1;
                Arrays.fill(minuteData, 0, getRawData().length, (byte) 0x00);
                model = new SleepDataModel(minuteData, -1, -1, -1, -1, 0, 0, 0, 0);
            }
            return;
        }

        model = new SleepDataModel(minuteData, startHour, startMinute, endHour, endMinute, lightMinutes, deepMinutes, awakeMinutes, totalMinutes);
    }

    private void resolveEnd() {
        if (endIndex == -1)
            return;
        // End minute preference: first light-to-awake switch, then first deep-to-awake, then first
        // awake minute, then last light minute, else minute 1.
        int result = getHour(hoursOrder[endIndex]).getLightEnd();
        if (result == -1)
            result = getHour(hoursOrder[endIndex]).getDeepEnd();
        if (result == -1)
            result = getHour(hoursOrder[endIndex]).getFirstAwakeIndex();
        if (result == -1)
            result = getHour(hoursOrder[endIndex]).getLastLightIndex();
        if (result == -1) {
            result = 1;
        }

        endHour = hoursOrder[endIndex];
        endMinute = result;
    }

    private void resolveStart() {
        if (startIndex == -1)
            return;
        // Start minute preference: last awake-to-light switch, then last awake-to-deep, then first
        // light minute, else minute 59.
        int result = getHour(hoursOrder[startIndex]).getTransitionToLight();
        if (result == -1)
            result = getHour(hoursOrder[startIndex]).getTransitionToDeep();
        if (result == -1)
            result = getHour(hoursOrder[startIndex]).getFirstLightIndex();
        if (result == -1) {
            result = 59;
        }

        startHour = hoursOrder[startIndex];
        startMinute = result;
    }

    private void findSleepWindow() {
        // The peak search covers positions 3 to 10, hours 21 to 04. Strict > keeps the earliest of
        // equal light counts, and a peak under 15 light minutes leaves every index at -1.
        for (int i = 3; i < 11; i++) {
            MinuteSleepStats hourData = getHour(hoursOrder[i]);
            if (hourData.getLightCount() > peakScore) {
                peakScore = hourData.getLightCount();
                peakIndex = i;
            }
        }
        if (peakScore < 15)
            return;

        int i = peakIndex;
        boolean flag = true;
        while (i >= 0) {
            if (isSleepHour(i) == false || isDeepHour(i) == false) {
                // The failing hour starts sleep if it has at least 5 light minutes, otherwise the
                // hour after it does. At position 5 (hour 23) or earlier, or on a second failure,
                // the walk stops; otherwise it skips one failing hour only if the hour before has
                // over 15 light minutes. E.g. peak at 01, hour 00 passing, hour 23 failing with 3
                // light minutes gives startIndex 6 (hour 00).
                startIndex = (getHour(hoursOrder[i]).getLightCount() >= 5) ? i : i + 1;
                if (!flag || i <= 5)
                    break;
                flag = false;
                int pre2 = i - 1;
                pre2 = pre2 >= 0 ? pre2 : 0;

                if (getHour(hoursOrder[pre2]).getLightCount() > 15)
                    flag = false;
                else
                    break;

            }
            i--;
        }

        i = peakIndex;
        flag = true;
        while (i < hoursOrder.length) {
            if (isSleepHour(i) == false || isDeepHour(i) == false) {
                // Mirror of the backward walk: a failing hour with at least 5 light minutes ends
                // sleep, else the one before does. Past position 10 (hour 04), or after a skip, it
                // stops. Otherwise it goes on if the next hour has over 15 light minutes, spending
                // the one skip, or if the hour after next does.
                endIndex = (getHour(hoursOrder[i]).getLightCount() >= 5) ? i : i - 1;
                if (!flag || i > 10)
                    break;
                int pre1 = i + 1;
                int pre2 = i + 2;
                pre1 = pre1 >= hoursOrder.length ? i : pre1;
                pre2 = pre2 >= hoursOrder.length ? i : pre2;

                if (getHour(hoursOrder[pre1]).getLightCount() > 15)
                    flag = false;
                else if (getHour(hoursOrder[pre2]).getLightCount() <= 15)
                    break;
            }
            i++;
        }
    }

    private boolean isSleepHour(int index) {
        int hour = hoursOrder[index];
        int preHour = (index > 0) ? hoursOrder[index - 1] : hour;
        // Hours 23 and 00 to 05 also count as sleep when the previous position had at least 15
        // light minutes and passed isDeepHour, bridging one quiet hour.
        if (hour < 6 || hour == 23) {
            if (getHour(hour).getLightCount() >= 15)
                return true;
            else if (getHour(hour).getLightCount() >= 0 && getHour(preHour).getLightCount() >= 15 && isDeepHour((index > 0) ? index - 1 : index))
                return true;
        } else {
            if (getHour(hour).getLightCount() >= 15)
                return true;
        }
        return false;
    }

    /**
     * Tests awake minutes: at most 20 in hours 23 and 00 to 05, at most 15 in other hours.
     */
    private boolean isDeepHour(int index) {
        int hour = hoursOrder[index];
        if (hour < 6 || hour == 23) {
            if (getHour(hour).getAwakeCount() <= 20)
                return true;
        } else {
            if (getHour(hour).getAwakeCount() <= 15)
                return true;
        }
        return false;
    }

    public SleepDataModel parseHours() {
        return model;
    }

}
