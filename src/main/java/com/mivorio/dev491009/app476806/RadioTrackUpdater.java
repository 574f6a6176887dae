package com.mivorio.dev491009.app476806;

final class RadioTrackUpdater implements Runnable
{

    final Radio102508 radio;
    final AudioItem item;

    RadioTrackUpdater(Radio102508 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Gives the same result as the track callback with no TrackInfo: only title and comment come
     * from the item, and the rest are empty strings. Here the task is dropped before the
     * fields are filled.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.downloadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
