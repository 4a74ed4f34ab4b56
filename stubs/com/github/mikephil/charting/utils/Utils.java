// Stand-in for MPAndroidChart 3.0.x (not served by any registry here): number formatting for labels.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public final class Utils {
    private Utils() {
    }

    /** The number with digitCount decimals, grouped by thousands when asked. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        DecimalFormat format = new DecimalFormat(separateThousands ? "#,##0" : "0");
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        return format.format(number);
    }
}
