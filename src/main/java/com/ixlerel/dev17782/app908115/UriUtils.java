/*
 * Two pass-through steps for links that are handed to other apps; both return the Uri they are
 * given.
 */
package com.ixlerel.dev17782.app908115;

import android.net.Uri;

/**
 * Readies links from the Website screen for other apps.
 */
public class UriUtils {

    /** The link as other apps take it; the flags the callers pass change nothing here. */
    public static Uri prepare(Uri uri, int flags) {
        // The same object comes back unchanged, with no flag applied.
        return uri;
    }

    /** The link an outside app opens for a WebView link: the same link. */
    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
