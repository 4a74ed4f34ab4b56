/*
 * Locates sleep as runs of non-zero minute codes between 19:00 and 10:59 of a noon-based day,
 * keeping runs that are long and not mostly deep. It builds a SleepDataModel from the first kept
 * run's start to the last kept run's end. The constructor clips and scans in trimAndLocate, then
 * counts stages in buildModel; SleepAnalyzer uses this class as its fallback.
 */
package unnamed;

import renvaria.com.ss01.sleep.filtering.SleepDataModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SleepRangeParser extends BaseSleepParser {

    private final static Map<Integer, Integer> hourToSlot = new HashMap<>();
    /**
     * Both tables equal (x + 12) % 24, which is its own inverse, so either one turns an hour into
     * a slot or a slot into an hour; buildModel relies on that when it passes hours to slotToHour.
     */
    private final static Map<Integer, Integer> slotToHour;
    private byte[] minuteData;
    private int startHour = -1, startMinute = -1, endHour = -1, endMinute = -1;
    private int totalMinutes = 0, lightMinutes = 0, awakeMinutes = 0, deepMinutes = 0;
    private int awakeStartMinute = -1;
    private SleepDataModel model;
    private int pendingHour = -1;
    private int pendingMinute = -1;
    private int deepStart = -1;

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

        slotToHour = new HashMap<>();
        slotToHour.put(0, 12);
        slotToHour.put(1, 13);
        slotToHour.put(2, 14);
        slotToHour.put(3, 15);
        slotToHour.put(4, 16);
        slotToHour.put(5, 17);
        slotToHour.put(6, 18);
        slotToHour.put(7, 19);
        slotToHour.put(8, 20);
        slotToHour.put(9, 21);
        slotToHour.put(10, 22);
        slotToHour.put(11, 23);
        slotToHour.put(12, 0);
        slotToHour.put(13, 1);
        slotToHour.put(14, 2);
        slotToHour.put(15, 3);
        slotToHour.put(16, 4);
        slotToHour.put(17, 5);
        slotToHour.put(18, 6);
        slotToHour.put(19, 7);
        slotToHour.put(20, 8);
        slotToHour.put(21, 9);
        slotToHour.put(22, 10);
        slotToHour.put(23, 11);

    }

    public SleepRangeParser(byte[] raw, Encoding encoding) {
        super(raw, encoding);
        trimAndLocate();
        buildModel();
    }

    private void buildModel() {
        // No kept run leaves the times at -1, which gives an all-zero model.
        if (startMinute == -1 || startHour == -1 || endMinute == -1 || endHour == -1) {
            Arrays.fill(minuteData, 0, getRawData().length, (byte) 0x00);
            model = new SleepDataModel(minuteData, -1, -1, -1, -1, 0, 0, 0, 0);
            return;
        }
        int start = slotToHour.get(startHour) * 60 + startMinute;
        int end = slotToHour.get(endHour) * 60 + endMinute;
        awakeMinutes = lightMinutes = deepMinutes = totalMinutes = 0;

        // Counts over [start, end) of the clipped data, so zero gaps between kept runs, including
        // cleared short runs, count as awake.
        for (int i = start; i < end; i++) {
            if (minuteData[i] == 0x00)
                awakeMinutes++;
            else if (minuteData[i] == 0x02)
                deepMinutes++;
            else if (minuteData[i] == 0x01)
                lightMinutes++;
        }

        totalMinutes = deepMinutes + lightMinutes + awakeMinutes;
        if (totalMinutes == 0 || startHour == endHour) {
            startHour = startMinute = endMinute = endHour = -1;
            Arrays.fill(minuteData, 0, getRawData().length, (byte) 0x00);

        }

        model = new SleepDataModel(minuteData, startHour, startMinute, endHour, endMinute, lightMinutes, deepMinutes, awakeMinutes, totalMinutes);
        return;
    }

    private void trimAndLocate() {
        minuteData = Arrays.copyOf(getRawData(), getRawData().length);
        // Clears minutes before slot 7 (19:00, minute 420) and from slot 23 (11:00, minute 1380)
        // onward.
        Arrays.fill(minuteData, 0, hourToSlot.get(19) * 60, (byte) 0x00);
        Arrays.fill(minuteData, hourToSlot.get(11) * 60, minuteData.length, (byte) 0x00);
        int i = hourToSlot.get(19) * 60;
        while (i < minuteData.length) {
            if (minuteData[i] != 0x00)
                break;
            i++;
        }
        // Scanning begins at the first non-zero minute at or after 19:00.
        markSleepBlocks(i);
    }

    // Keeps blocks of at least 90 non-zero minutes that are not mostly deep, clears the rest
    private void markSleepBlocks(int i) {
        while (i < minuteData.length) {
            if (minuteData[i] != 0) {
                int sum = 0, start = i, end = i;
                while (i < minuteData.length) {
                    if (minuteData[i] != 0x00) {
                        if (minuteData[i] == 0x02)
                            sum++;
                        i++;
                        end++;
                    } else
                        break;
                }
                // A run is dropped when it is shorter than 90 minutes or when deep minutes exceed
                // 70% of it; e.g. 120 minutes with 30 deep is kept, and 120 with 90 deep is
                // cleared.
                if (end - start < 90 || sum > ((end - start) * 0.7D)) {
                    Arrays.fill(minuteData, start, end, (byte) 0x00);
                    // continue skips the i++ below, but i already sits on a zero or at the end, so
                    // no minute is missed.
                    continue;
                } else {
                    // Only the first kept run sets the start, and each kept run moves the end.
                    // E.g. a run from minute 430 to 550 gives start 19:10 and end 21:10.
                    if (startHour == -1) {
                        startMinute = start % 60;
                        startHour = slotToHour.get((start - startMinute) / 60);
                    }

                    endMinute = end % 60;
                    endHour = slotToHour.get((end - endMinute) / 60);
                }

            }
            i++;
        }
    }

    public SleepDataModel parseHours() {
        return model;
    }

}
