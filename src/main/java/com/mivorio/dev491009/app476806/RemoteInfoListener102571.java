/*
 * Handles the end of a stream metadata lookup for Radio102571: it closes dialog 3, clears the
 * pending item, builds the title and status text, and opens dialog 2 with blank tag fields.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills the track info from stream metadata, falling back to the item's own title when no metadata
 * came back.
 */
final class RemoteInfoListener102571 implements MetadataListener3 {
	final Radio102571 radio;
	final AudioItem item;

	RemoteInfoListener102571(final Radio102571 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;

		// The shared empty instance is compared by reference and is treated like null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String endl = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				// Example: title "Jazz FM" and song "Blue" give three lines, "Jazz FM", an empty
				// line, then "Blue".
				radio.trackInfoTitle = item.getTitle() + endl + endl + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			final StringBuilder buf = new StringBuilder();
			// Any nonzero status reads as online; the five lines come in a fixed order and only
			// the bitrate line lacks a trailing separator.
			buf.append(
					radio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(endl);
			buf.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
					metadata.getUniqueListeners())).append(endl);
			buf.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(endl);
			buf.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(endl);
			buf.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = buf.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// The scroll resets to the top so the new text is read from its start.
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
