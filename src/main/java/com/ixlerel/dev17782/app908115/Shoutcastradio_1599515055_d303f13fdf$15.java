package com.ixlerel.dev17782.app908115;

/**
 * Stream-info callback bound to one AudioItem; results go back to the activity for that item.
 */
final class Shoutcastradio_1599515055_d303f13fdf$15
        implements StreamTask.TrackCallback
{

    final Shoutcastradio_1599515055_d303f13fdf this$0;
    final AudioItem val$item;

    Shoutcastradio_1599515055_d303f13fdf$15(Shoutcastradio_1599515055_d303f13fdf activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        this$0.showTrackInfo(val$item, streaminfo);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
        // Only error codes -3 and -1 keep the returned HTML in lastBadHtml; other codes are
        // ignored.
        if (errorCode == -3 || errorCode == -1)
        {
            this$0.lastBadHtml = html;
        }
    }
}
