/*
 * Handles a fetched TrackInfo for an item: copies artist, album and year into the activity's track
 * info fields, takes title and description from the item and opens dialog 2. It first removes
 * dialog 3 and clears pendingTrackInfoItem, while trackInfoTask is cleared only right before the
 * dialog is shown.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoFetchTask
  implements TrackInfoListener3
{
  final Radio102513 radio;
  final AudioItem item;

  TrackInfoFetchTask(Radio102513 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with only the title and description filled.
    if (trackInfo != null)
    {
      this.radio.trackInfoArtist = trackInfo.getArtist();
      this.radio.trackInfoAlbum = trackInfo.getAlbum();
      this.radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    // Stream text is always emptied and the scroll offset reset to 0, so values from an earlier
    // track do not carry over.
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.trackInfoTask = null;
    this.radio.showDialog(2);
  }
}
