/*
 * Shows the track info dialog for an item without fetched details. It closes dialog 3, clears the
 * pending item and the fetch task, sets title and description from the item with empty other
 * fields, and opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RemoteTrackLoader
    implements Runnable
{

    RemoteTrackLoader(Radio102520 radio102520, AudioItem audioitem)
    {
        radio = radio102520;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // Unlike RemoteInfoCallback, the task is dropped before the fields are filled.
        radio.fetchTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // A zero offset makes the scroll runnable show the top of the dialog.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio102520 radio;
    final AudioItem item;
}
