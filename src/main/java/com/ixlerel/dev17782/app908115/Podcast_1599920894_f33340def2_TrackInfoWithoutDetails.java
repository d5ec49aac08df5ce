/*
 * Opens this podcast screen's track info dialog for one item with no track details, taking only
 * its title and description. It writes the same fields as the details callback, so the two need to
 * stay in step when a field is added.
 */
package com.ixlerel.dev17782.app908115;

final class Podcast_1599920894_f33340def2_TrackInfoWithoutDetails implements Runnable {
    final Podcast_1599920894_f33340def2 podcast;
    final AudioItem item;

    Podcast_1599920894_f33340def2_TrackInfoWithoutDetails(Podcast_1599920894_f33340def2 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the details callback, with artist, album and year left blank.
        // Here the pending item is cleared before the fields are set.
        podcast.removeDialog(Podcast_1599920894_f33340def2.DIALOG_GETTING_TRACK_INFO);
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        // Reset so the dialog starts at the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast_1599920894_f33340def2.DIALOG_TRACK_INFO);
    }
}
