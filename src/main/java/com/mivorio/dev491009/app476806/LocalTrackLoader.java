/*
 * Shows the track info dialog for an item with no fetched details. It closes dialog 3, clears the
 * pending item and the loader, takes the title and description from the item, leaves the other
 * fields empty, and opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class LocalTrackLoader
    implements Runnable
{

    LocalTrackLoader(Radio102519 radio102519, AudioItem audioitem)
    {
        radio = radio102519;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // Unlike LocalInfoCallback, the task is dropped before the fields are filled.
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resetting to 0 makes the scroll runnable show the top of the dialog.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio102519 radio;
    final AudioItem item;
}
