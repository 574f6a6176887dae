/*
 * Shows track info for a Radio102499 item that has no fetched details: it removes the
 * getting-track-info dialog, clears the task and pending item, keeps only the item's title and
 * description, blanks the rest and opens the stream track info dialog at the top.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoRunnable102499 implements Runnable
{
    final Radio102499 radio;
    final AudioItem item;

    TrackInfoRunnable102499(final Radio102499 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        radio.removeDialog(Radio102499.DIALOG_GETTING_TRACK_INFO);
        radio.infoTask = null;

        radio.pendingInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio102499.DIALOG_STREAM_TRACK_INFO);
    }
}
