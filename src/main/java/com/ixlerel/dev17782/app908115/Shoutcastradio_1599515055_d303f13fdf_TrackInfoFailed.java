/*
 * Runs when a track info lookup fails on this radio screen, ending the wait with a message instead
 * of the info dialog.
 */
package com.ixlerel.dev17782.app908115;

import android.widget.Toast;

final class Shoutcastradio_1599515055_d303f13fdf_TrackInfoFailed
        implements Runnable
{

    /**
     * The screen is also the toast's Context.
     */
    final Shoutcastradio_1599515055_d303f13fdf radio;

    Shoutcastradio_1599515055_d303f13fdf_TrackInfoFailed(Shoutcastradio_1599515055_d303f13fdf activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        // Closes dialog 3 and shows a long toast.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
