/*
 * Opens dialog 2 with just the item's title and description after removing dialog 3 and clearing
 * pendingTrackInfoItem. Artist, album, year and stream text become empty strings and the scroll
 * offset 0, so nothing from an earlier track is shown.
 */
package com.mivorio.dev491009.app476806;

final class ShowTrackDialogTask
  implements Runnable
{
  final Radio102513 radio;
  final AudioItem item;

  ShowTrackDialogTask(Radio102513 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
    // The task is dropped right after clearing, before the fields are refilled.
    this.radio.trackInfoTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    // showingTrackInfo is raised before showDialog(2); the dialog's cancel and OK listeners lower
    // it again.
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
