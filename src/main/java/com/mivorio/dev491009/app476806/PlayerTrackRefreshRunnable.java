package com.mivorio.dev491009.app476806;

final class PlayerTrackRefreshRunnable
    implements Runnable
{

    final Radio102509 radio;
    final AudioItem item;

    PlayerTrackRefreshRunnable(Radio102509 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Gives the same result as the track callback with a null TrackInfo: only title and comment
     * come from the item. clearTrackInfoTask runs here before the fields are filled.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio102509.finishTrackInfoRequest(radio);
        Radio102509.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoComment = item.getDescription();
        Radio102509.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
