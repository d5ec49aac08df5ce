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
        // Here access$4900 runs before the fields are set.
        podcast.removeDialog(3);
        Podcast_1599920894_f33340def2.access$4700(podcast);
        Podcast_1599920894_f33340def2.access$4900(podcast);
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        Podcast_1599920894_f33340def2.access$4500(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
