package com.ixlerel.dev17782.app908115;

final class Shoutcastradio_1599515055_d303f13fdf$17
        implements Runnable
{

    final Shoutcastradio_1599515055_d303f13fdf this$0;
    final AudioItem val$item;

    Shoutcastradio_1599515055_d303f13fdf$17(Shoutcastradio_1599515055_d303f13fdf activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        // Path with no track details: only title and description come from the item and the rest
        // are cleared. Unlike the details callback, the pending item is cleared before the fields
        // are set.
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.gettingTrackInfoItem = null;
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
