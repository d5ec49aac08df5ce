/*
 * Opens this radio screen's track info dialog for one item without track details. Its field writes
 * match the details callback's null-details branch, so a field added to one needs adding to the
 * other.
 */
package com.ixlerel.dev17782.app908115;

final class Shoutcastradio_1599515055_d303f13fdf_TrackInfoWithoutDetails
        implements Runnable
{

    final Shoutcastradio_1599515055_d303f13fdf radio;
    final AudioItem item;

    Shoutcastradio_1599515055_d303f13fdf_TrackInfoWithoutDetails(Shoutcastradio_1599515055_d303f13fdf activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Path with no track details: only title and description come from the item and the rest
        // are cleared. Unlike the details callback, the pending item is cleared before the fields
        // are set.
        radio.removeDialog(3);
        // Drops the lookup task, as the details callback does.
        radio.trackInfoTask = null;
        radio.gettingTrackInfoItem = null;
        radio.trackInfoTitle = item.title;
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.description;
        // Opens the dialog at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
