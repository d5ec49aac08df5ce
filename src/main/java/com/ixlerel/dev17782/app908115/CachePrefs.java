/*
 * Both settings are fixed at true, so callers that branch on them always take the enabled path.
 */
package com.ixlerel.dev17782.app908115;

/** The audio cache's settings that the screens read when they reconcile the cache. */
public class CachePrefs {

    /** Downloaded files are kept as cached while their file exists. */
    public static boolean isAutoCacheEnabled() {
        return true;
    }

    /** Downloads left queued are started again. */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
