package com.ixlerel.dev17782.app908115;

final class Podcast_1599920894_f33340def2$17 implements Runnable {
    final Podcast_1599920894_f33340def2 podcast;
    final AudioItem item;

    Podcast_1599920894_f33340def2$17(Podcast_1599920894_f33340def2 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the details callback, with artist, album and year left blank.
        // Here the pending item is cleared before the fields are set.
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
