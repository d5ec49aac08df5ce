/*
 * Fills the radio screen's track info fields for one item when its details lookup ends and swaps
 * dialog 3 for dialog 2. It writes the screen's fields directly, with title and description from
 * the item and artist, album and year from the details.
 */
package com.ixlerel.dev17782.app908115;

final class Shoutcastradio_1599515055_d303f13fdf_TrackDetailsCallback
        implements InfoCallback
{

    final Shoutcastradio_1599515055_d303f13fdf radio;
    final AudioItem item;

    Shoutcastradio_1599515055_d303f13fdf_TrackDetailsCallback(Shoutcastradio_1599515055_d303f13fdf activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackdetails)
    {
        // Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
        radio.removeDialog(3);
        // The lookup task is dropped whether or not details arrived.
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.title;
        // Without details, artist, album and year become empty strings so no values from an
        // earlier item remain.
        if (trackdetails != null)
        {
            radio.trackInfoArtist = trackdetails.artist;
            radio.trackInfoAlbum = trackdetails.album;
            radio.trackInfoYear = trackdetails.year;
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.description;
        // Reset so the dialog does not reuse an earlier scroll offset.
        radio.trackInfoScrollY = 0;
        // Every field is set before showDialog(2), so the dialog reads this item's values.
        radio.showingTrackInfo = true;
        radio.gettingTrackInfoItem = null;
        radio.showDialog(2);
    }
}
