/*
 * Receives looked-up track info and fills the activity's track-info fields before showing dialog
 * 2. Artist, album and year come from the result, while title and description come from the track.
 * The status text and scroll offset are reset.
 */
package com.mivorio.dev491009.app476806;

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
    radio.pendingTrackItem = null;
    radio.trackInfoTitle = track.getTitle();
    // A null result still shows the dialog, with artist, album and year left blank.
    if (trackInfo != null)
    {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = track.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    // Cleared before showDialog(2), after every field is set.
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
