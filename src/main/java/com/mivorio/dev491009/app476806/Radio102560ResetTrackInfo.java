package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the track's own title and description; every looked-up field is blank.
 */
final class Radio102560ResetTrackInfo
  implements Runnable
{
  final Radio102560 radio;
  final AudioItem track;

  Radio102560ResetTrackInfo(Radio102560 radio, AudioItem track)
  {
    this.radio = radio;
    this.track = track;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.pendingTrackItem = null;
    // The task is cleared here before the fields are set, while the listeners clear it after
    // resetting the scroll.
    radio.trackInfoTask = null;
    radio.trackInfoTitle = track.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = track.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
