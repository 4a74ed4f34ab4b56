/*
 * Checks how BaseSleepParser lays a raw day of minute stage bytes out as clock hours, through a
 * local subclass that passes no encoding. The first test shows that index 0 is 12:00 and that
 * index 13 * 60 is 01:00 the next morning. The second shows that a short record grows to 24 * 60
 * bytes, that its missing minutes count as awake, and that hour 24 has no entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import org.junit.Test;

/** A day of minute sleep stages from the watch starts at noon and is cut into hours. */
public class BaseSleepParserTest {

    private static class Parser extends BaseSleepParser {
        Parser(byte[] raw) {
            super(raw, Encoding.ENCODING_NONE);
        }
    }

    @Test
    public void firstSixtyMinutesAreTheNoonHourAndLateMinutesWrapPastMidnight() {
        byte[] day = new byte[24 * 60];
        Arrays.fill(day, 0, 60, (byte) 0x01);          // 12:00-12:59 light
        // 13 * 60 is 780 minutes after noon, so hour 1 is read from indexes 780 to 839.
        Arrays.fill(day, 13 * 60, 13 * 60 + 30, (byte) 0x01); // 01:00-01:29 light
        Parser parser = new Parser(day);
        assertEquals(60, parser.getHour(12).getLightCount());
        assertEquals(30, parser.getHour(1).getLightCount());
        // The other 30 minutes of hour 1 are still zero bytes, which the parser is expected to
        // count as awake.
        assertEquals(30, parser.getHour(1).getAwakeCount());
    }

    @Test
    public void aShortRecordIsPaddedWithAwakeMinutes() {
        Parser parser = new Parser(new byte[] {0x01, 0x01});
        assertEquals(24 * 60, parser.getRawData().length);
        assertEquals(2, parser.getHour(12).getLightCount());
        assertEquals(60, parser.getHour(13).getAwakeCount());
        // Hours run 0 to 23, so asking for hour 24 gives null rather than an empty hour.
        assertNull(parser.getHour(24));
    }
}
