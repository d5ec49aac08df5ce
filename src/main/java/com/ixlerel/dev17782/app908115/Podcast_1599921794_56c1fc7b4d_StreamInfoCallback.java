/*
 * Returns one StreamTask result to this podcast screen together with the item it was built for;
 * the only screen field it sets itself is lastBadHtml.
 */
package com.ixlerel.dev17782.app908115;

/**
 * Passes stream info for one item to this podcast screen.
 */
final class Podcast_1599921794_56c1fc7b4d_StreamInfoCallback implements StreamTask.TrackCallback {
    final Podcast_1599921794_56c1fc7b4d podcast;
    final AudioItem item;

    Podcast_1599921794_56c1fc7b4d_StreamInfoCallback(Podcast_1599921794_56c1fc7b4d podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        // StreamTask calls this after onError too, passing the shared StreamInfo.none() rather
        // than a real status.
        podcast.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String uri, int responseCode) {
        // Only codes -3 and -1 keep the uri in lastBadHtml; other errors are ignored.
        if (responseCode == -3 || responseCode == -1) {
            podcast.lastBadHtml = uri;
        }
    }
}
