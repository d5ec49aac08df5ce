/*
 * Reads an audio source's tags off the calling thread: doInBackground opens the first argument
 * with MediaMetadataRetriever and builds a TrackDetails from it, and onPostExecute hands that
 * result to the callback given at construction.
 */
package com.ixlerel.dev17782.app908115;

import android.media.MediaMetadataRetriever;
import java.io.IOException;
import java.util.HashMap;

/** Reads the artist, album and year tags of an audio file, by path or URL. */
class MetadataTask extends BackgroundTask<String, TrackDetails> {
    private final InfoCallback callback;

    MetadataTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackDetails doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // This form takes URLs as well as file paths
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return new TrackDetails(retriever);
        } catch (RuntimeException e) {
            // Any RuntimeException becomes a null result, so the callback also gets null. That
            // includes the index error from an empty argument list and a source the retriever
            // cannot open.
            return null;
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        callback.onTrackDetails(details);
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
