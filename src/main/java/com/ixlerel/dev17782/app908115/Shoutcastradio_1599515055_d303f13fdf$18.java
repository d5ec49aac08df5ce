package com.ixlerel.dev17782.app908115;

import android.widget.Toast;

final class Shoutcastradio_1599515055_d303f13fdf$18
        implements Runnable
{

    final Shoutcastradio_1599515055_d303f13fdf this$0;

    Shoutcastradio_1599515055_d303f13fdf$18(Shoutcastradio_1599515055_d303f13fdf activity)
    {
        this$0 = activity;
    }

    @Override
    public final void run()
    {
        // Closes dialog 3 and shows a long toast; duration 1 is Toast.LENGTH_LONG.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
