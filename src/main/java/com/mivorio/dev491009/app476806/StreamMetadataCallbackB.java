/*
 * Receives stream metadata for an item and fills the track-info fields of a Radio102519 before
 * showing dialog 2. It removes dialog 3 and clears the pending item first. Without metadata the
 * title is the item's alone and the shoutcast text is empty. Otherwise the song title is appended
 * and a five-line status text is built. Artist, album and year are always blanked.
 */
package com.mivorio.dev491009.app476806;

final class StreamMetadataCallbackB implements MetadataListener3 {

	final Radio102519 radio;
	final AudioItem item;

	StreamMetadataCallbackB(Radio102519 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		// Reference equality: only the StreamMetadata.empty() instance itself counts as empty,
		// alongside null.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			// Example: "Station" with song "Song" yields "Station", two line separators, "Song";
			// an empty song title leaves "Station".
			if (metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(newline).append(newline).append(metadata.getSongTitle()).toString();
			else
				radio.trackInfoTitle = item.getTitle();
			// Status 0 reads offline, anything else online; listeners (current and unique), peak,
			// maximum and bitrate follow on separate lines with no trailing separator.
			radio.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(newline)
				.append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
				.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(newline)
				.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(newline)
				.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		}
		// These fields are shared and would otherwise show an earlier track's values, since stream
		// metadata has none.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// A scroll offset of 0 reopens the dialog's scroll view at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoLoader = null;
		radio.showDialog(2);
	}

}
