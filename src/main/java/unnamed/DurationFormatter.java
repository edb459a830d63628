/*
 * Formats millisecond durations as compact strings such as "1d1h1m1s1ms", either into a new string
 * through one shared builder guarded by a lock, or appended to a builder the caller supplies. Only
 * non-zero units appear, largest first, and negative values get a leading minus.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DurationFormatter {
    public static final SimpleDateFormat MILLIS_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
    public static final SimpleDateFormat SECONDS_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
    /**
     * Shared by every formatDuration call and only used while its own monitor is held.
     */
    public static final StringBuilder SHARED_BUILDER = new StringBuilder(33);

    /*
     * Formats a time period as a human-friendly string with increments of days, hours, minutes, seconds and milliseconds.
     */
    public static String formatDuration(long durationMillis) {
        StringBuilder stringBuilder = SHARED_BUILDER;
        synchronized (stringBuilder) {
            // Cleared first because it still holds the text of the previous call.
            stringBuilder.setLength(0);
            appendDuration(durationMillis, stringBuilder);
            return stringBuilder.toString();
        }
    }

    public static void appendDuration(long durationMillis, StringBuilder stringBuilder) {
        // Zero needs its own case because every unit check below would be skipped and nothing
        // would be written.
        if (durationMillis == 0) {
            stringBuilder.append("0s");
            return;
        }

        // Reserves room for the longest output so that appending does not grow the builder again
        // and again.
        stringBuilder.ensureCapacity(stringBuilder.length() + 27);
        boolean isMinValue = false;
        if (durationMillis < 0) {
            stringBuilder.append("-");
            // Long.MIN_VALUE has no positive counterpart, so Long.MAX_VALUE is used to count days;
            // the count comes out the same because the two differ by one and the magnitude is not
            // a whole number of days, and the flag then puts in the correct remainder.
            if (durationMillis != Long.MIN_VALUE) {
                durationMillis = -durationMillis;
            } else {
                durationMillis = Long.MAX_VALUE;
                isMinValue = true;
            }
        }
        // Trace: 90061001 ms gives 1d with 3661001 left, then 1h, 1m, 1s and 1ms.
        if (durationMillis >= 86400000) {
            stringBuilder.append(durationMillis / 86400000);
            stringBuilder.append("d");
            durationMillis %= 86400000;
        }
        if (isMinValue) {
            // Remainder of |Long.MIN_VALUE| after whole days
            durationMillis = 25975808L;
        }
        if (durationMillis >= 3600000) {
            stringBuilder.append(durationMillis / 3600000);
            stringBuilder.append("h");
            durationMillis %= 3600000;
        }
        if (durationMillis >= 60000) {
            stringBuilder.append(durationMillis / 60000);
            stringBuilder.append("m");
            durationMillis %= 60000;
        }
        if (durationMillis >= 1000) {
            stringBuilder.append(durationMillis / 1000);
            stringBuilder.append("s");
            durationMillis %= 1000;
        }
        // Trailing milliseconds are left out when zero, so 60000 gives just "1m".
        if (durationMillis > 0) {
            stringBuilder.append(durationMillis);
            stringBuilder.append("ms");
        }
    }
}
