/*
 * Receives a live stream's metadata for one item and writes it into the activity's track info
 * fields, then swaps the progress dialog for the info dialog. The title gets the current song
 * appended after a blank line. The shoutcast field gets a five-line status text built from string
 * resources. trackInfoItem and trackInfoTask are cleared, so the activity treats the request as
 * finished.
 */
package com.mivorio.dev491009.app476806;

/**
 * Builds the track info fields of a live stream from its stream metadata and shows dialog 2;
 * artist, album and year are always empty here.
 */
final class Radio102534RemoteTrackCallback
    implements MetadataListener3
{
  private final Radio102534   radio;
  /**
   * Playlist item the metadata was requested for; its title and description are used whatever the
   * metadata holds.
   */
  private final AudioItem     item;

  Radio102534RemoteTrackCallback(Radio102534 activity, AudioItem target)
  {
    this.radio = activity;
    this.item = target;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    // removeDialog also drops the cached dialog, so the next showDialog(3) builds it anew.
    radio.removeDialog(3);
    radio.trackInfoItem = null;

    // Without metadata (null or the shared empty instance) only the item title is shown.
    if (metadata == null || metadata == StreamMetadata.empty())
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    } else
    {
      // The platform line separator joins every line built below.
      final String newLine = System.getProperty("line.separator");
      // Example: item title "Station" with song title "Song" gives "Station", two line separators,
      // then "Song"; an empty song title leaves just "Station".
      if (metadata.getSongTitle().length() > 0)
        radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
      else
        radio.trackInfoTitle = item.getTitle();

      // Any non-zero status reads as online; then current and unique listeners, peak, max, bitrate.
      StringBuilder sb = new StringBuilder();
      sb.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
      sb.append(newLine).append(
          radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
      sb.append(newLine).append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
      sb.append(newLine).append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
      sb.append(newLine).append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
      radio.trackInfoShoutcast = sb.toString();
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    // The dialog for a new item opens at its top.
    radio.trackInfoScrollY = 0;

    radio.showingTrackInfo = true;
    // The task has delivered its result, so its reference is dropped.
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
