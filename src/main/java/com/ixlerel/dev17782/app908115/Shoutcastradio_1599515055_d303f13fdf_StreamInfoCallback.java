/*
 * Returns one StreamTask result to this radio screen along with the AudioItem it was created for,
 * so each answer stays tied to its own item.
 */
package com.ixlerel.dev17782.app908115;

/**
 * Stream-info callback bound to one AudioItem; results go back to the activity for that item.
 */
final class Shoutcastradio_1599515055_d303f13fdf_StreamInfoCallback
        implements StreamTask.TrackCallback
{

    final Shoutcastradio_1599515055_d303f13fdf radio;
    final AudioItem item;

    Shoutcastradio_1599515055_d303f13fdf_StreamInfoCallback(Shoutcastradio_1599515055_d303f13fdf activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        // Called after onError as well, with StreamInfo.none() in place of a real status.
        radio.showTrackInfo(item, streaminfo);
    }

    @Override
    public final void onError(String uri, int errorCode)
    {
        // Only error codes -3 and -1 keep the stream uri in lastBadHtml; other codes are
        // ignored.
        if (errorCode == -3 || errorCode == -1)
        {
            radio.lastBadHtml = uri;
        }
    }
}
