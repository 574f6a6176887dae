/*
 * Turns stream metadata for one item into the track info fields and shows dialog 2. A null or
 * empty result keeps the plain item title and a blank Shoutcast text. Otherwise the song title is
 * appended after a blank line, and a status block is built from the listener counts and bitrate.
 * Artist, album and year are always blank on this path.
 */
package com.mivorio.dev491009.app476806;

final class Radio102535MetadataCallback
    implements MetadataListener3
{
  private final Radio102535   radio;
  private final AudioItem     item;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102535</code> having this callback
   */
  Radio102535MetadataCallback(Radio102535 activity, AudioItem target)
  {
    this.radio = activity;
    this.item = target;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    radio.removeDialog(3);
    radio.pendingItem = null;

    // The empty check uses ==, so only the very object that StreamMetadata.empty() returns takes
    // this branch; any other object goes to the else branch.
    if (metadata == null || metadata == StreamMetadata.empty())
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    } else
    {
      final String newLine = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0)
      {
        // Example: an item title Jazz and song title Blue give Jazz, two line separators, then
        // Blue, leaving one blank line between them.
        radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
      } else
      {
        radio.trackInfoTitle = item.getTitle();
      }

      StringBuilder sb = new StringBuilder();
      // Any non-zero status reads as online and zero as offline. Each later line is prefixed with
      // the separator, so the text ends without a newline.
      sb.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
      sb.append(newLine).append(
          radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
      sb.append(newLine).append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
      sb.append(newLine).append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
      sb.append(newLine).append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

      radio.trackInfoShoutcast = sb.toString();
    }
    // These are cleared because stream metadata carries no artist, album or year, and leftovers
    // from an earlier dialog would otherwise remain.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;

    // showingTrackInfo is set and infoTask cleared before showDialog, so the dialog starts with a
    // consistent state.
    radio.showingTrackInfo = true;
    radio.infoTask = null;
    radio.showDialog(2);
  }

}
