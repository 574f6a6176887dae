/*
 * Turns stream metadata received for an item into the activity's track info fields and opens
 * dialog 2. It starts by removing dialog 3 and clearing pendingItem, so the waiting state ends
 * whether or not metadata arrived, and clears asyncTask just before showing the dialog.
 */
package com.mivorio.dev491009.app476806;

final class MetadataCallback3
  implements MetadataListener3
{
  final Radio102514 radio;
  final AudioItem item;

  MetadataCallback3(Radio102514 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    this.radio.removeDialog(3);
    this.radio.pendingItem = null;
    // Null and the shared empty instance, compared by identity, both fall back to the plain item
    // title with no stream text.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // Example: item title "Jazz" and song title "Blue" give "Jazz", two line separators, then
      // "Blue"; an empty song title leaves just the item title.
      if (metadata.getSongTitle().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      String status;
      // Any nonzero status is shown as online.
      if (metadata.getStatus() != 0)
        status = this.radio.getString(R.string.metadata_status_online);
      else
        status = this.radio.getString(R.string.metadata_status_offline);
      // Five lines joined by the platform separator: status, current and unique listeners, peak,
      // maximum and bitrate, each formatted from a string resource.
      this.radio.trackInfoShoutcast = (status + lineSeparator + this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }) + lineSeparator + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }) + lineSeparator + this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }) + lineSeparator + this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }));
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    // Artist, album and year are always emptied on this path.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.asyncTask = null;
    this.radio.showDialog(2);
  }
}
