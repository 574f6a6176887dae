/*
 * Handles stream metadata for an item: closes dialog 3, clears pendingItem, fills the panel's info
 * fields and shows dialog 2. With metadata, the title gets the song appended and a status block
 * lists online state, listeners, peak, maximum and bitrate. Without metadata, the title is the
 * item's alone and the block is empty. Artist, album and year are always cleared, and the
 * description comes from the item.
 */
package com.mivorio.dev491009.app476806;

final class StreamInfoCallbackForRadio102559 implements MetadataListener3 {

	StreamInfoCallbackForRadio102559(Radio102559 panel, AudioItem item) {
		radio = panel;
		audioItem = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.pendingItem = null;
		// Null and the shared StreamMetadata.empty() instance, compared by reference, both count
		// as no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			StringBuilder builder;
			final String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Jazz" and song "Blue" give "Jazz", two line separators, then
			// "Blue"; an empty song title leaves just "Jazz".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = audioItem.getTitle();
			}
			// A non-zero status picks the online string and zero picks the offline one; each line
			// ends with the system line separator.
			builder = new StringBuilder()
					.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(
							radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
									metadata.getUniqueListeners())).append(lineSeparator).append(
					radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(
					lineSeparator).append(
					radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(
					lineSeparator);
			radio.trackInfoShoutcast = builder.append(
					radio.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		} else {
			radio.trackInfoTitle = audioItem.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = audioItem.getDescription();

		// The scroll offset resets to 0 and infoTask is cleared before the dialog is shown.
		radio.infoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}

	final Radio102559 radio;
	final AudioItem audioItem;
}
