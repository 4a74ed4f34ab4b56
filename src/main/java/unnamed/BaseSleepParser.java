/*
 * Pads or truncates a day of per-minute sleep codes to 1440 bytes, then cuts it into 24
 * sixty-minute MinuteSleepStats keyed by clock hour, with the array starting at noon. Subclasses
 * read the split through getHour and the padded bytes through getRawData.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

public class BaseSleepParser {
    private byte[] rawData;
    private Encoding encoding;
    public BaseSleepParser(byte[] raw, Encoding encoding) {
        this.encoding = encoding;
        // Arrays.copyOf zero-fills short input and drops bytes past 1440; e.g. 1000 bytes leave
        // minutes 1000 to 1439 as 0.
        rawData = Arrays.copyOf(raw, 24 * 60);
        if (raw.length < 24 * 60) {
            Arrays.fill(rawData, raw.length, rawData.length, (byte) 0x00);
        }
        checkEncoding();
        splitHours();
    }

    public enum Encoding {
        ENCODING_NONE;
    }

    HashMap<Integer, MinuteSleepStats> hourData = new HashMap<>();

    // Splits the day (starting at noon) into per-hour statistics keyed by hour of day
    private void splitHours() {
        for (int i = 0; i < 24; i++)
            try {
                int offset = i * 60;
                // Slot i becomes hour (i + 12) % 24: slot 0 is hour 12, slot 12 is hour 0, slot 23
                // is hour 11.
                hourData.put((i + 12) % 24, new MinuteSleepStats(Arrays.copyOfRange(rawData, offset, offset + 60)));
            } catch (Exception ex) {
                Log.d("Robin", "Parse failure");
            }
    }
    private void checkEncoding() {
        if (encoding == Encoding.ENCODING_NONE) {
            return;
        }

    }
    protected MinuteSleepStats getHour(int index) {
        return hourData.get(index);
    }

    protected byte[] getRawData() {
        return rawData;
    }
}
