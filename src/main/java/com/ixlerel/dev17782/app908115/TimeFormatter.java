/*
 * Turns player positions and durations into clock text, and download byte counts into progress
 * text and ProgressBar values. formatTime and formatSeconds both end in clock, which clamps
 * negatives and picks the two- or three-part form. The progress texts fill the caller's format
 * with Android's file size text.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.text.format.Formatter;

/** Clock texts for player positions and durations, and the texts of a download's progress. */
public class TimeFormatter {

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on; a negative time reads "0:00". */
    public static String formatTime(int millis) {
        // Dividing by 1000L drops the part of a second, so 1999 ms reads "0:01", and -500 ms
        // divides to 0 and reads "0:00".
        return clock(millis / 1000L);
    }

    /** Seconds, such as an item's duration, in the same form as formatTime. */
    public static String formatSeconds(int seconds) {
        return clock(seconds);
    }

    /** The format (two %s) filled with the byte sizes done and total, e.g. "1.2 MB" and "3.4 MB". */
    public static String formatProgress(Context context, long done, long total, String format) {
        return String.format(format, Formatter.formatFileSize(context, done), Formatter.formatFileSize(context, total));
    }

    /** The format (one %s) filled with the byte size done, for a download of unknown size. */
    public static String formatSize(Context context, long done, String format) {
        return String.format(format, Formatter.formatFileSize(context, done));
    }

    /** A byte count as a ProgressBar value: kilobytes, so value and maximum keep their ratio. */
    public static int toProgressValue(long bytes) {
        // Both value and maximum are divided by the same 1024, so the ratio holds: 512 KB of 2048
        // KB fills a quarter of the bar.
        return (int) (bytes / 1024);
    }

    /**
     * Splits whole seconds into hours, minutes mod 60 and seconds mod 60. For example, 3725 gives
     * 1, 2 and 5 and reads "1:02:05", while 125 has no hours and reads "2:05", with the minutes
     * unpadded.
     */
    private static String clock(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }
}
