/*
 * Its names are the stored values of the podcast playback-mode preference.
 */
package com.ixlerel.dev17782.app908115;

/** How a podcast episode that is not in the cache plays: streamed, or downloaded first. */
public enum PlaybackMode {
    STREAM, DOWNLOAD_FIRST
}
