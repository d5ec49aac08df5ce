package com.ixlerel.dev17782.app908115;

final class Podcast_1599921794_56c1fc7b4d$17 implements Runnable {
    final Podcast_1599921794_56c1fc7b4d podcast;
    final AudioItem item;

    Podcast_1599921794_56c1fc7b4d$17(Podcast_1599921794_56c1fc7b4d podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the details callback, with artist, album and year left blank.
        // Here the pending item is cleared before the fields are set.
        podcast.removeDialog(3);
        podcast.infoTask = null;
        podcast.pendingTrackItem = null;
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.infoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
