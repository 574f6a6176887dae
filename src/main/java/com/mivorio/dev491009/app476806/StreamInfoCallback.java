/*
 * Fills the screen's track-info fields from stream metadata for one item, removes dialog 3 and
 * shows dialog 2. Artist, album and year are always blank, and the description comes from the
 * item.
 */
package com.mivorio.dev491009.app476806;

final class StreamInfoCallback implements MetadataListener3 {
	final Radio102538 screen;
	final AudioItem item;
	StreamInfoCallback(Radio102538 activity, AudioItem audioItem) {
		screen = activity;
		item = audioItem;
	}
	@Override public final void onMetadata(StreamMetadata metadata) {
		screen.removeDialog(3);
		screen.pendingInfoItem = null;
		// Null metadata, or the very object StreamMetadata.empty() returns, leaves just the item
		// title and no stream text.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			screen.trackInfoTitle = item.getTitle();
			screen.trackInfoShoutcast = "";
		} else {
			String nl = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// A title "Station" with song "Song" becomes "Station", an empty line, then
				// "Song".
				screen.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
			} else {
				screen.trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online, followed by lines for
			// listeners, peak, maximum and bitrate.
			screen.trackInfoShoutcast = (metadata.getStatus() == 0 ? screen.getString(R.string.metadata_status_offline) : screen.getString(R.string.metadata_status_online)) + nl +
				screen.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl +
				screen.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl +
				screen.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl +
				screen.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		screen.trackInfoArtist = "";
		screen.trackInfoAlbum = "";
		screen.trackInfoYear = "";
		screen.trackInfoDescription = item.getDescription();
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.infoTask = null;
		screen.showDialog(2);
	}
}
