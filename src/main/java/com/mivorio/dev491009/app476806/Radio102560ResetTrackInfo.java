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
    Radio102560.access$4200(radio);
    // access$5000 runs here before the fields are set, while the listeners call it after
    // access$4600.
    Radio102560.access$5000(radio);
    radio.trackInfoTitle = track.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoGenre = "";
    radio.trackInfoStats = "";
    radio.trackInfoDescription = track.getDescription();
    Radio102560.access$4600(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
