/*
 * Static storage check only; the private constructor blocks instances.
 */
package com.ixlerel.dev17782.app908115;

import android.os.Environment;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** True when the external storage that holds the audio cache is mounted writable. */
    public static boolean isWritable() {
        // A read-only mount is not MEDIA_MOUNTED, so this returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
