/*
 * Calls MACFilter.filter the way a text field does when text is added at the end of its content.
 * An empty result means the typed text is refused. It also checks the two public patterns for
 * complete addresses.
 */
package net.veltalio.baselib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.SpannableStringBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The MAC entry field accepts only text that stays a (partial) MAC address, upper-cased. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MACFilterTest {

    private final MACFilter filter = new MACFilter();

    private CharSequence type(String typed, String existing) {
        SpannableStringBuilder dest = new SpannableStringBuilder(existing);
        // The replaced range is empty and sits at the end of the existing text, so each call
        // models appending "typed". Every case here returns non-null text, so toString can be
        // called.
        return filter.filter(typed, 0, typed.length(), dest, existing.length(), existing.length());
    }

    @Test
    public void typedHexDigitsOfAPartialAddressAreUpperCased() {
        assertEquals("AB", type("ab", "").toString());
        // A separator followed by a hex digit extends "AB" into a valid partial address, so it is
        // kept unchanged.
        assertEquals(":C", type(":C", "AB").toString());
    }

    @Test
    public void textThatCannotBecomeAnAddressIsRefused() {
        // "g" is not a hex digit, so nothing is accepted.
        assertEquals("", type("g", "").toString());
        // Six full groups is a complete address, so any further character is refused.
        assertEquals("", type("1", "AB:CD:EF:01:23:45").toString());
        // Two separators in a row cannot form an address.
        assertEquals("", type("::", "AB").toString());
    }

    @Test
    public void completeAddressesAreTellApartFromTheReservedOnes() {
        assertTrue(MACFilter.MAC_REGULAR.matcher("C4:7C:8D:6A:10:2F").matches());
        // Five groups is only a partial address, and MAC_REGULAR needs all six.
        assertFalse(MACFilter.MAC_REGULAR.matcher("C4:7C:8D:6A:10").matches());
        // The all-FF broadcast address is matched by INVALID_MAC.
        assertTrue(MACFilter.INVALID_MAC.matcher("FF:FF:FF:FF:FF:FF").matches());
    }
}
