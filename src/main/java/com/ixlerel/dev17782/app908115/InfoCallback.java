package com.ixlerel.dev17782.app908115;

/** Gets the result of a MetadataTask or AssetInfoTask, on the main thread. */
interface InfoCallback {
    /** details is null when the file could not be read. */
    void onTrackDetails(TrackDetails details);
}
