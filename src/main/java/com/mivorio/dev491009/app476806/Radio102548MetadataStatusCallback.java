/*
 * Takes stream metadata for one item, closes dialog 3, fills the screen's trackInfo fields from it
 * and opens dialog 2. With usable metadata, the song title is appended to the item title and
 * trackInfoShoutcast holds a five-line status summary. Otherwise only the item title is used and
 * the summary is empty. Artist, album and year are cleared in both cases, the description comes
 * from the item, and clearing trackInfoItem and trackInfoTask marks the lookup as finished.
 */
package com.mivorio.dev491009.app476806;

final class Radio102548MetadataStatusCallback implements MetadataListener3 {
   final Radio102548 radio;
   final AudioItem item;

   Radio102548MetadataStatusCallback(Radio102548 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void onMetadata(StreamMetadata metadata) {
      this.radio.removeDialog(3);
      this.radio.trackInfoItem = null;
      // Null and the empty() value both count as no metadata; the second check compares
      // references, not contents.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String lineEnding = System.getProperty("line.separator");
         // Example: an item title of Radio One and a song title of Song give Radio One, a blank
         // line, then Song. An empty song title leaves just the item title.
         if (metadata.getSongTitle().length() > 0) {
            this.radio.trackInfoTitle = item.getTitle() + lineEnding + lineEnding + metadata.getSongTitle();
         } else {
            this.radio.trackInfoTitle = item.getTitle();
         }
         String status;
         // Any non-zero status reads as online, and only 0 reads as offline.
         if (metadata.getStatus() != 0) {
            status = this.radio.getString(R.string.metadata_status_online);
         } else {
            status = this.radio.getString(R.string.metadata_status_offline);
         }
         // The lines, in order, are: status, current and unique listeners, peak listeners, maximum
         // listeners, bitrate. They are joined by the platform line separator, with none at the
         // end.
         StringBuilder builder = new StringBuilder()
            .append(status)
            .append(lineEnding)
            .append(this.radio.getString(R.string.metadata_current_listeners,
               metadata.getCurrentListeners(), metadata.getUniqueListeners()))
            .append(lineEnding)
            .append(this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
            .append(lineEnding)
            .append(this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
            .append(lineEnding)
            .append(this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
         this.radio.trackInfoShoutcast = builder.toString();
      } else {
         this.radio.trackInfoTitle = item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.trackInfoTask = null;
      this.radio.showDialog(2);
   }
}
