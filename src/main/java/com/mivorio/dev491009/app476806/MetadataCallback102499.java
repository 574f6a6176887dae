/*
 * Completes a track info lookup for a Radio102499 screen: when the TrackInfo arrives it removes
 * the getting-track-info dialog, copies the item's title and description plus the result's artist,
 * album and year into the screen's fields, and opens the stream track info dialog at the top.
 */
package com.mivorio.dev491009.app476806;

final class MetadataCallback102499 implements TrackInfoListener3
{
    final Radio102499 radio;
    final AudioItem item;

    MetadataCallback102499(final Radio102499 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        radio.removeDialog(Radio102499.DIALOG_GETTING_TRACK_INFO);
        radio.infoTask = null;

        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        
        radio.pendingInfoItem = null;
        radio.showDialog(Radio102499.DIALOG_STREAM_TRACK_INFO);
    }
}
