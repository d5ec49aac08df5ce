/*
 * Immutable value that StreamTask.parse builds from a status line's six numbers and song title;
 * callers read the numbers as fields and the title through getSongTitle.
 */
package com.ixlerel.dev17782.app908115;

/** A live stream's SHOUTcast status, as the line of its server's /7.html page gives it. */
final class StreamInfo {
    /**
     * All zeros with an empty title; StreamTask passes it to onStreamInfo after every failed read.
     */
    private static final StreamInfo NONE = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    /** 1 while a source feeds the stream (online), 0 otherwise. */
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    /** In kbit/s. */
    final int bitrate;
    private final String songTitle;

    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // Stored as given; parse passes the seventh split field, which is never null.
        this.songTitle = songTitle;
    }

    /** "No status known": one shared instance, which the screens compare by identity. */
    static StreamInfo none() {
        return NONE;
    }

    /** The song playing now; never null. */
    String getSongTitle() {
        return songTitle;
    }
}
