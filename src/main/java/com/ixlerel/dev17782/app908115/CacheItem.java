/*
 * Holds the cache record for one URI in public fields that callers set directly: a status, a size,
 * a pinned flag and a file name. Each CacheStatus value carries a string resource id, which
 * getLabel turns into the text for the status line.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;

/**
 * One entry of an AudioCacheMap: the status of an audio URI, its stored size (the screens keep
 * the playback position there), whether its downloaded file is kept, and that file's name in the
 * cache directory.
 */
public class CacheItem {

    public enum CacheStatus {
        NONE(R.string.cache_status_none),
        QUEUED(R.string.cache_status_queued),
        DOWNLOADING(R.string.cache_status_downloading),
        DOWNLOADED(R.string.cache_status_downloaded),
        READY(R.string.cache_status_ready),
        CANCELLED(R.string.cache_status_cancelled),
        ERROR(R.string.cache_status_error),
        STREAMING(R.string.cache_status_streaming),
        PLAYING(R.string.cache_status_playing),
        PAUSED(R.string.cache_status_paused),
        STOPPED(R.string.cache_status_stopped);

        /**
         * This is a resource id, not text. It is resolved only when getLabel runs, so the label
         * comes from the strings of whatever context is passed in.
         */
        private final int labelId;

        CacheStatus(int labelId) {
            this.labelId = labelId;
        }

        /** The text the status line shows for this status. */
        public String getLabel(Context context) {
            return context.getString(labelId);
        }
    }

    /**
     * Every new item starts at NONE, which is how empty() produces an item with status NONE.
     */
    public CacheStatus status = CacheStatus.NONE;
    /**
     * -1 is the unknown value, the same value CacheSnapshot.getSize reports for an unknown URI.
     */
    public int size = -1;
    /** True while the downloaded file is kept in the cache. */
    public boolean pinned;
    /** The downloaded file, relative to the cache directory (or an absolute path outside it). */
    public String fileName = "";

    /** An item that is in no map: size -1 and status NONE. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
