/*
 * Fills the podcast screen's track info fields for one item when a details lookup ends, then swaps
 * the getting-track-info progress dialog for the track info dialog. The fields are written
 * straight into the screen, so the dialog that showDialog builds reads whatever this method left
 * there.
 */
package com.ixlerel.dev17782.app908115;

final class Podcast_1599920894_f33340def2_TrackDetailsCallback implements InfoCallback {
    final Podcast_1599920894_f33340def2 podcast;
    final AudioItem item;

    Podcast_1599920894_f33340def2_TrackDetailsCallback(Podcast_1599920894_f33340def2 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        // The progress dialog is removed first, and the track info dialog is shown last, after the
        // fields are filled and showingTrackInfo is set.
        podcast.removeDialog(Podcast_1599920894_f33340def2.DIALOG_GETTING_TRACK_INFO);
        // The lookup task is dropped whether or not details came back.
        podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.title;
        // Null details give blank artist, album and year rather than nulls.
        if (details != null) {
            podcast.trackInfoArtist = details.artist;
            podcast.trackInfoAlbum = details.album;
            podcast.trackInfoYear = details.year;
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Shoutcast text is always cleared for an audio item.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        // Reset so a previous item's scroll offset is not carried over.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(Podcast_1599920894_f33340def2.DIALOG_TRACK_INFO);
    }
}
