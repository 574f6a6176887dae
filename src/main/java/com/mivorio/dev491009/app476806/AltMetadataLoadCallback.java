/*
 * Turns the stream metadata fetched for one playlist item into the screen's track-info fields,
 * then removes dialog 3 and shows dialog 2. With no usable metadata only the item title is kept
 * and the status text is empty. Otherwise the song title is appended to the title, and a five-line
 * status block is built from the online flag, listener counts and bitrate. Artist, album and year
 * are always blanked, the description comes from the item, and the scroll offset is reset to 0.
 */
package com.mivorio.dev491009.app476806;

final class AltMetadataLoadCallback implements MetadataListener3 {
  final Radio102533 radio;
  final AudioItem item;

  AltMetadataLoadCallback(Radio102533 this$0, AudioItem item) {
    this.radio = this$0;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata aResult) {
      this.radio.removeDialog(3);
      this.radio.trackInfoItem = null;
      // Both null and the shared empty instance count as no data; the test is by identity, so any
      // other object goes to the else branch even if its fields are empty.
      if (aResult == null || aResult == StreamMetadata.empty()) {
          this.radio.trackInfoTitle = this.item.getTitle();
          this.radio.trackInfoShoutcast = "";
      } else {
          String newline = System.getProperty("line.separator");
          if (aResult.getSongTitle().length() > 0) {
              // Two separators leave a blank line between the parts: title "Jazz One" with song
              // "Blue Train" gives "Jazz One", a blank line, then "Blue Train".
              this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + aResult.getSongTitle();
          } else {
              this.radio.trackInfoTitle = this.item.getTitle();
          }
          // Any nonzero status reads as online and zero as offline; each following line formats
          // one or two numbers into a string resource, and the five lines are joined with the
          // platform line separator.
          this.radio.trackInfoShoutcast = new StringBuilder().append(aResult.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(newline).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{new Integer(aResult.getCurrentListeners()), new Integer(aResult.getUniqueListeners())})).append(newline).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{new Integer(aResult.getPeakListeners())})).append(newline).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{new Integer(aResult.getMaxListeners())})).append(newline).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{new Integer(aResult.getBitrate())})).toString();
      }
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      // loadTask is cleared before the dialog opens, so the finished lookup is no longer held as
      // running.
      this.radio.loadTask = null;
      this.radio.showDialog(2);
  }
}
