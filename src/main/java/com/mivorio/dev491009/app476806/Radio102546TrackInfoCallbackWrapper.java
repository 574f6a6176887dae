/*
 * Turns a stream's status record into the track-info fields. The item's title gets the current
 * song appended. The online state and the listener, peak, max and bitrate figures are joined into
 * one multi-line shoutcast text. It then clears the pending task and item and swaps dialog 3 for
 * dialog 2, just as the tag callback does.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills the track info fields from a live stream's status (RemoteInfoTask) and replaces the
 * progress dialog (3) with the track info dialog (2). Artist, album and year stay empty.
 */
final class Radio102546TrackInfoCallbackWrapper implements MetadataListener3 {
	final Radio102546 radio;
	final AudioItem item;

	Radio102546TrackInfoCallbackWrapper(Radio102546 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		// Without a status only the item's title is shown.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			// The empty marker is compared by identity, so only StreamMetadata.empty() itself
			// takes this branch.
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			// The platform line separator joins the title parts and each status line.
			String newLine = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title "Station" and song "Tune" give "Station", one blank line,
				// then "Tune". An empty song title leaves the item title alone.
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder status = new StringBuilder();
			// Any non-zero status reads as online. The current-listeners line takes two values,
			// current then unique. Each later figure follows on its own line.
			status.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
			status.append(newLine).append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			status.append(newLine).append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			status.append(newLine).append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			status.append(newLine).append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = status.toString();
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// The dialog for a new item opens at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingLoadTask = null;
		radio.showDialog(2);
	}
}
