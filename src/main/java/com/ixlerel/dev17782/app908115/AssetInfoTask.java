/*
 * Reads a packaged asset's tags on a background task: a MediaMetadataRetriever is pointed at the
 * descriptor's byte range and wrapped in TrackDetails, and the result, null on failure, goes to
 * the callback in onPostExecute.
 */
package com.ixlerel.dev17782.app908115;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;

/** Reads the artist, album and year tags of an asset, then closes its file descriptor. */
class AssetInfoTask extends BackgroundTask<AssetFileDescriptor, TrackDetails> {
    private final InfoCallback callback;

    AssetInfoTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackDetails doInBackground(AssetFileDescriptor... files) {
        AssetFileDescriptor file = files[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length limit reading to this asset's bytes, because an asset's
            // descriptor can lie inside a larger package file.
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return new TrackDetails(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs on both paths, so the retriever is released and the descriptor closed even when
            // reading fails.
            MetadataTask.release(retriever);
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        callback.onTrackDetails(details);
    }
}
