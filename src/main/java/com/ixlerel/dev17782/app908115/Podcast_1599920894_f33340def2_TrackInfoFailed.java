/*
 * Runs when a track info lookup fails on this podcast screen: it closes the progress dialog and
 * reports the failure in a toast.
 */
package com.ixlerel.dev17782.app908115;

import android.widget.Toast;

final class Podcast_1599920894_f33340def2_TrackInfoFailed implements Runnable {
    /**
     * The screen also serves as the toast's Context.
     */
    final Podcast_1599920894_f33340def2 podcast;

    Podcast_1599920894_f33340def2_TrackInfoFailed(Podcast_1599920894_f33340def2 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // The progress dialog is removed first, then the unable_to_get_track_info string is shown as
        // a long toast.
        podcast.removeDialog(Podcast_1599920894_f33340def2.DIALOG_GETTING_TRACK_INFO);

        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
