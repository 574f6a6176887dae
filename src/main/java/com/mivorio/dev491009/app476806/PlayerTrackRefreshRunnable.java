/*
 * Opens the track-info dialog for one item without fetched details. It closes dialog 3 and drops
 * the pending item and expandTask. Title and description come from the item and all other fields
 * are emptied. The scroll resets to the top before dialog 2 opens.
 */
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

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.expandTask = null;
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
