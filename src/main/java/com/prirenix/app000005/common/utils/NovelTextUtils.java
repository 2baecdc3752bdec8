/*
 * Formats counts for display in the Chinese units 万 (10^4) and 亿 (10^8), keeping one decimal.
 */
package com.prirenix.app000005.common.utils;

import java.util.Locale;

/**
 * Short display forms of counts: 9999, 1.2万, 3.4亿.
 */
public class NovelTextUtils {

    /**
     * The count split into number and unit, e.g. {"1.2", "万"}; below 10000 the unit is "".
     */
    public static String[] formatReadCount(long count) {
        if (count < 10000L) {
            return new String[]{String.valueOf(count), ""};
        } else if (count < 100000000L) {
            // Locale.US fixes the decimal point. 12345 gives 1.2345, printed as {"1.2", "万"};
            // 150000000 in the next branch gives {"1.5", "亿"}.
            return new String[]{String.format(Locale.US, "%.1f", count / 10000.0), "万"};
        }
        return new String[]{String.format(Locale.US, "%.1f", count / 100000000.0), "亿"};
    }

    public static String formatCount(long count) {
        String[] parts = formatReadCount(count);
        return parts[0] + parts[1];
    }

    public static String formatWordCount(long count) {
        // For example, 12345 becomes 1.2万字.
        return formatCount(count) + "字";
    }
}
