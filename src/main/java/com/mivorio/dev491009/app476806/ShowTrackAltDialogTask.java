/*
 * Opens dialog 2 showing only the item's title and description, after removing dialog 3 and
 * clearing pendingItem and asyncTask. Artist, album, year and stream text are emptied and the
 * scroll offset reset to 0, so no earlier track's values carry over.
 */
package com.mivorio.dev491009.app476806;

final class ShowTrackAltDialogTask
  implements Runnable
{
  final Radio102514 radio;
  final AudioItem item;

  ShowTrackAltDialogTask(Radio102514 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.pendingItem = null;
    this.radio.asyncTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
