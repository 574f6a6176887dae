/*
 * Static helper that turns a millisecond count into clock text; partial seconds are dropped by
 * integer division.
 */
package com.mivorio.dev491009.app476806;

/**
 * Formats a playback position for the elapsed-time text.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on; e.g. 65000 gives "1:05".
     */
    public static String format(int millis) {
        // Example: 3725000 ms is 3725 s, which gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, so
        // "1:02:05".
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
