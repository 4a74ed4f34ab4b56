/*
 * Text input filter that accepts an edit only when the text after it is still a partial MAC
 * address: up to six groups of one or two hex digits, joined by colons. Accepted input is returned
 * uppercased, and spans are kept when the source is Spanned. Rejected input is replaced by an
 * empty string. The filter itself never uses the public full-match and invalid-address patterns.
 */
package net.veltalio.baselib.util;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class MACFilter implements InputFilter {

	public static final Pattern MAC_REGULAR = Pattern
			.compile("^[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}$");

	public static final Pattern INVALID_MAC = Pattern.compile("(^00:00:00:00:00:00$)|(^FF:FF:FF:FF:FF:FF$)");
	
	private static final String MAC_DIGITAL = "[0-9a-fA-F]{1,2}";
	private static final Pattern MAC_EDIT_REGULAR = Pattern
			.compile("^" + MAC_DIGITAL + "(:(" + MAC_DIGITAL + "(:(" + MAC_DIGITAL + "(:(" + MAC_DIGITAL
					+ "(:(" + MAC_DIGITAL + "(:(" + MAC_DIGITAL + ")?)?)?)?)?)?)?)?)?)?");

	private static CharSequence toUpperCase(CharSequence src, int start, int end) {
		if (start < end) {
	        if (Character.isLowerCase(src.charAt(start))) {
	            char[] cs = new char[end - start];
	            TextUtils.getChars(src, start, end, cs, 0);
	            String sub = new String(cs).toUpperCase();
	            
	            if (src instanceof Spanned) {
	                SpannableString sp = new SpannableString(sub);
	                TextUtils.copySpansFrom((Spanned) src, start, end, null, sp, 0);
	                return sp;
	            } else {
	                return sub;
	            }
	        } else {
	            return src.subSequence(start, end);
	        }
	    } else {
	    	return "";
	    }
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// only accept input that keeps the text a partial MAC address
		if (end > start) {
			String dstStr = dest.toString();
			// Builds the text as it would look after the edit; for example, dest "AB:C" with "D"
			// inserted at 4 gives "AB:CD", which matches.
			String destStr = dstStr.substring(0, dstart) + source.subSequence(start, end) + dstStr.substring(dend);
			if (MAC_EDIT_REGULAR.matcher(destStr).matches()) {
				return toUpperCase(source, start, end);
			}
		}

		// Deletions (end == start) also end up here, and returning an empty replacement lets the
		// removal go through.
		return "";
	}
}
