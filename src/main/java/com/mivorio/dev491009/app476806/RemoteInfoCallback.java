/*
 * Receives the track info result for one item on a Radio102520 screen. It closes dialog 3, fills
 * the screen's track info fields from the item and the result, and opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RemoteInfoCallback
    implements TrackInfoListener3
{

    RemoteInfoCallback(Radio102520 radio102520, AudioItem audioitem)
    {
        radio = radio102520;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result gives empty strings for artist, album and year instead of nulls.
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero makes RemoteScrollToLastRunnable start the dialog at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // fetchTask is cleared just before showing, so a later cancel has no task to stop.
        radio.fetchTask = null;
        radio.showDialog(2);
    }

    final Radio102520 radio;
    final AudioItem item;
}
