/*
 * Pins how VersionParser splits a firmware string into a major and a minor number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import lanvivel.commons.model.Version;
import org.junit.Test;

/** The firmware check on the dashboard reads major and minor through VersionParser. */
public class VersionParserTest {

    @Test
    public void readsMajorAndMinorOfAWatchFirmwareString() {
        // "V2.26.00" gives major 2 and minor 26; the trailing part is not checked.
        Version version = VersionParser.parseVersion("V2.26.00");
        assertEquals(2, version.getMajor());
        assertEquals(26, version.getMinor());
    }

    @Test
    public void keepsWhatWasReadBeforeANonNumericPart() {
        // A lowercase v is accepted too, and the digits read before "-beta" give minor 0.
        Version version = VersionParser.parseVersion("v1.0-beta.dev01");
        assertEquals(1, version.getMajor());
        assertEquals(0, version.getMinor());
    }

    @Test
    public void leavesAStringWithoutTheVPrefixAtZero() {
        // Without a leading v or V, both numbers stay 0.
        Version version = VersionParser.parseVersion("2.26");
        assertEquals(0, version.getMajor());
        assertEquals(0, version.getMinor());
    }
}
