package com.ixlerel.dev17782.app908115;

import android.widget.Toast;

final class Podcast_1599921794_56c1fc7b4d$18 implements Runnable {
    final Podcast_1599921794_56c1fc7b4d podcast;

    Podcast_1599921794_56c1fc7b4d$18(Podcast_1599921794_56c1fc7b4d podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, then the unable_to_get_track_info string is shown as a long
        // toast.
        podcast.removeDialog(3);

        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
