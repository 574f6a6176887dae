package com.mivorio.dev491009.app476806;

/**
 * Fills the track-info fields from a track-info lookup and then shows dialog 2.
 */
final class Radio102560TrackInfoListener
  implements TrackInfoListener3
{
  final Radio102560 radio;
  final AudioItem track;

  Radio102560TrackInfoListener(Radio102560 radio, AudioItem track)
  {
    this.radio = radio;
    this.track = track;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    radio.removeDialog(3);
    Radio102560.access$4200(radio);
    radio.trackInfoTitle = track.getTitle();
    // A null result still opens the dialog, with artist, album and genre left blank.
    if (trackInfo != null)
    {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoGenre = trackInfo.getGenre();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoGenre = "";
    }
    // Stats come only from stream metadata, so they are cleared here.
    radio.trackInfoStats = "";
    radio.trackInfoDescription = track.getDescription();
    Radio102560.access$4600(radio);
    radio.showingTrackInfo = true;
    Radio102560.access$5000(radio);
    radio.showDialog(2);
  }
}
