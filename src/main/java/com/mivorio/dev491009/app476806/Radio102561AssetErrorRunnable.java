/*
 * Clears the pending lookup item and task, and blanks artist, album, year and stream text so no
 * earlier track's values remain. It then resets the scroll to the top and opens dialog 2 with what
 * the item alone provides.
 */
package com.mivorio.dev491009.app476806;

/**
 * Posted when an asset could not be opened: shows dialog 2 with the item's own title and
 * description only.
 */
final class Radio102561AssetErrorRunnable
  implements Runnable
{
  final Radio102561 radio;
  final AudioItem track;

  Radio102561AssetErrorRunnable(Radio102561 radio, AudioItem track)
  {
    this.radio = radio;
    this.track = track;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    radio.trackInfoTask = null;
    radio.infoTitle = track.getTitle();
    radio.infoArtist = "";
    radio.infoAlbum = "";
    radio.infoYear = "";
    radio.infoShoutcast = "";
    radio.infoDescription = track.getDescription();
    radio.scrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
