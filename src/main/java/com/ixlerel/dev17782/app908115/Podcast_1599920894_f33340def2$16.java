package com.ixlerel.dev17782.app908115;

final class Podcast_1599920894_f33340def2$16 implements InfoCallback {
    final Podcast_1599920894_f33340def2 podcast;
    final AudioItem item;

    Podcast_1599920894_f33340def2$16(Podcast_1599920894_f33340def2 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        // removeDialog(3) runs first, and showDialog(2) runs last, after the fields are filled and
        // showingTrackInfo is set.
        podcast.removeDialog(3);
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
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }
}
