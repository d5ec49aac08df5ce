/*
 * Opens this podcast screen's track info dialog for one item without track details, using only the
 * item's title and description. Its writes match the details callback's, so a field added to one
 * needs adding to the other.
 */
package com.ixlerel.dev17782.app908115;

final class Podcast_1599921794_56c1fc7b4d_TrackInfoWithoutDetails implements Runnable {
    final Podcast_1599921794_56c1fc7b4d podcast;
    final AudioItem item;

    Podcast_1599921794_56c1fc7b4d_TrackInfoWithoutDetails(Podcast_1599921794_56c1fc7b4d podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the details callback, with artist, album and year left blank.
        // Here the pending item is cleared before the fields are set.
        podcast.removeDialog(Podcast_1599921794_56c1fc7b4d.DIALOG_ID_GET_TRACK_INFO);
        podcast.infoTask = null;
        podcast.pendingTrackItem = null;
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        // Reset so the dialog opens at the top.
        podcast.infoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast_1599921794_56c1fc7b4d.DIALOG_ID_TRACK_INFO);
    }
}
