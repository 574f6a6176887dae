/*
 * Takes track info for one AudioItem and shows it: it closes dialog 3, fills the Radio102508
 * trackInfo fields and opens dialog 2. Artist, album and year come from the TrackInfo, or are
 * empty strings when it is null. Title and description always come from item.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackCallback
    implements TrackInfoListener3
{

    final Radio102508 radio;
    final AudioItem item;

    RadioTrackCallback(Radio102508 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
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
        // Shoutcast text is emptied because this path has no stream metadata.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Scroll offset goes back to zero so the dialog opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.downloadTask = null;
        radio.showDialog(2);
    }
}
