/*
 * Receives the tags read for an asset or file, or null when none were read. It copies them, with
 * the item's title and description, into the radio's info fields, then closes dialog 3 and opens
 * dialog 2.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills the track-info fields from the tags of an asset or a file and then shows dialog 2.
 */
final class Radio102561LocalMetadataListener
  implements TrackInfoListener3
{
  final Radio102561 radio;
  final AudioItem track;

  Radio102561LocalMetadataListener(Radio102561 radio, AudioItem track)
  {
    this.radio = radio;
    this.track = track;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    radio.infoTitle = track.getTitle();
    // Without tags the fields are blanked, so no earlier track's values remain.
    if (trackInfo != null)
    {
      radio.infoArtist = trackInfo.getArtist();
      radio.infoAlbum = trackInfo.getAlbum();
      radio.infoYear = trackInfo.getYear();
    }
    else
    {
      radio.infoArtist = "";
      radio.infoAlbum = "";
      radio.infoYear = "";
    }
    // Local items have no stream status, so this text is always empty.
    radio.infoShoutcast = "";
    radio.infoDescription = track.getDescription();
    radio.scrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
