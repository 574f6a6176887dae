/*
 * Receives track info for one AudioItem and shows it: it closes dialog 3, fills the activity's
 * trackInfo fields and opens dialog 2. Artist, album and year come from the TrackInfo, or are
 * empty strings when it is null. Title and description always come from item.
 */
package com.mivorio.dev491009.app476806;

final class PlayerTrackCallback
    implements TrackInfoListener3
{

    final Radio102509 radio;
    final AudioItem item;

    PlayerTrackCallback(Radio102509 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if(trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Shoutcast text is cleared because this path has no stream metadata.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Scroll offset is reset so the new dialog starts at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.expandTask = null;
        radio.showDialog(2);
    }
}
