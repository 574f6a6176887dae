/*
 * Turns stream metadata for an item into the track info dialog contents and shows dialog 2. With
 * real metadata, the current song is added to the title after a blank line, and trackInfoShoutcast
 * lists online status, listener counts, peak, maximum and bitrate, one per line. With null or
 * empty metadata, only the item title is used. Artist, album and year are always blanked.
 */
package com.mivorio.dev491009.app476806;

final class ShowMetadataCallback implements MetadataListener3 {
   final Radio102570 radio;
   final AudioItem item;

   ShowMetadataCallback(final Radio102570 radio, final AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadata(final StreamMetadata metadata) {
	   radio.removeDialog(3);
	   Radio102570.clearPendingTrackItem(radio);
	   // Metadata is compared by identity with the empty instance, so only that exact object
	   // counts as empty.
	   if (metadata != null && metadata != StreamMetadata.empty()) {
		   String newLine = System.getProperty("line.separator");
	      if (metadata.getSongTitle().length() > 0) {
	         radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
	      } else {
	    	  radio.trackInfoTitle = item.getTitle();
	      }

	      // A status of 0 reads as offline, and any other value as online.
	      StringBuilder result = (new StringBuilder()).append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(newLine).append(radio.getString(R.string.metadata_current_listeners, new Object[]{metadata.getCurrentListeners(), metadata.getUniqueListeners()})).append(newLine).append(radio.getString(R.string.metadata_peak_listeners, new Object[]{metadata.getPeakListeners()})).append(newLine).append(radio.getString(R.string.metadata_max_listeners, new Object[]{metadata.getMaxListeners()})).append(newLine).append(radio.getString(R.string.metadata_bitrate, new Object[]{metadata.getBitrate()}));
	      radio.trackInfoShoutcast = result.toString();
	   } else {
		   radio.trackInfoTitle = item.getTitle();
		   radio.trackInfoShoutcast = "";
	   }

	   radio.trackInfoArtist = "";
	   radio.trackInfoAlbum = "";
	   radio.trackInfoYear = "";
       radio.trackInfoDescription = item.getDescription();
	   Radio102570.resetTrackInfoScroll(radio);
	   radio.showingTrackInfo = true;
	   Radio102570.clearTrackInfoTask(radio);
	      radio.showDialog(2);
      }
   }
