package com.ixlerel.dev17782.app908115;

final class Shoutcastradio_1599515055_d303f13fdf$16
        implements InfoCallback
{

    final Shoutcastradio_1599515055_d303f13fdf this$0;
    final AudioItem val$item;

    Shoutcastradio_1599515055_d303f13fdf$16(Shoutcastradio_1599515055_d303f13fdf activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackdetails)
    {
        // Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoTitle = val$item.title;
        // Without details, artist, album and year become empty strings so no values from an
        // earlier item remain.
        if (trackdetails != null)
        {
            this$0.trackInfoArtist = trackdetails.artist;
            this$0.trackInfoAlbum = trackdetails.album;
            this$0.trackInfoYear = trackdetails.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        // Every field is set before showDialog(2), so the dialog reads this item's values.
        this$0.showingTrackInfo = true;
        this$0.gettingTrackInfoItem = null;
        this$0.showDialog(2);
    }
}
