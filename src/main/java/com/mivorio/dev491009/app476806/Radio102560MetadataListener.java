/*
 * Receives stream metadata for a track, fills the activity's track-info fields and then shows the
 * track-info dialog. It first removes dialog 3 and clears pendingTrackItem. It then builds the
 * title and a status text, blanks artist, album and year, resets the scroll position and finally
 * shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class Radio102560MetadataListener
  implements MetadataListener3
{
  final Radio102560 radio;
  final AudioItem track;

  Radio102560MetadataListener(Radio102560 radio, AudioItem track)
  {
    this.radio = radio;
    this.track = track;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    radio.removeDialog(3);
    radio.pendingTrackItem = null;
    // StreamMetadata.empty() is compared by identity. A null or empty result leaves only the track
    // title and a blank status text.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // A track titled "Jazz FM" with song "Song A" yields "Jazz FM", a blank line, then "Song A".
      if (metadata.getSongTitle().length() > 0)
        radio.trackInfoTitle = (track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle());
      else
        radio.trackInfoTitle = track.getTitle();
      // Five lines joined by the platform line separator, with none trailing: online when
      // getStatus is nonzero, otherwise offline; then current and unique listeners, peak, maximum
      // and bitrate.
      radio.trackInfoShoutcast = new StringBuilder()
        .append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
          : radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
        .append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
          Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
        .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
        .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
        .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
    }
    else
    {
      radio.trackInfoTitle = track.getTitle();
      radio.trackInfoShoutcast = "";
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = track.getDescription();
    radio.trackInfoScrollY = 0;
    // The flag is set and the task cleared before showDialog(2), so the dialog sees the finished
    // state.
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
