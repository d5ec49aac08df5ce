/*
 * Holds the artist, album and year tags, read once from a MediaMetadataRetriever, for the tasks
 * that show track details.
 */
package com.ixlerel.dev17782.app908115;

import android.media.MediaMetadataRetriever;

/** The tags of an audio file, as MetadataTask and AssetInfoTask read them; a missing tag is null. */
final class TrackDetails {
    final String artist;
    final String album;
    final String year;

    /** Reads the tags of the retriever's data source. */
    TrackDetails(MediaMetadataRetriever retriever) {
        // Each read gives null when the file lacks that tag, so a caller must check every field on
        // its own.
        artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    }
}
