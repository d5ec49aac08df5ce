/*
 * Gives the list adapter per-URI status and size without write access. Listener is the callback
 * shape for status changes, keyed by URI.
 */
package com.ixlerel.dev17782.app908115;

/** Read access to the cached state of audio URIs, as the episode lists show it. */
public interface CacheSnapshot {

    /** The stored size (playback position) of the URI, or -1 when unknown. */
    int getSize(String uri);

    CacheItem.CacheStatus getStatus(String uri);

    interface Listener {
        void onStatusChanged(String fromUri, CacheItem.CacheStatus status);
    }
}
