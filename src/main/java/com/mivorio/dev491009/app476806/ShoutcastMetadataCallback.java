/*
 * Receives stream metadata for one item and builds the track-info text. The title may have the
 * current song appended. A second block lists status, listener counts and bitrate. It then clears
 * artist, album and year, marks the info as showing and opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class ShoutcastMetadataCallback implements MetadataListener3 {
	private final Radio102497 radio;
	private final AudioItem item;
	
	ShoutcastMetadataCallback(final Radio102497 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.pendingTrack = null;
		// Empty metadata is recognised by reference against StreamMetadata.empty(). Like null, it
		// yields only the item title and no stats block.
		if ((metadata == null) || (metadata == StreamMetadata.empty())) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String newLine = System.getProperty("line.separator");
			// The song goes after a blank line: "Station" and "Song" give "Station", an empty
			// line, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			int status = metadata.getStatus();
			String statusText;
			// Any nonzero status counts as online.
			if (status != 0) {
				statusText = radio.getString(R.string.metadata_status_online);
			} else {
				statusText = radio.getString(R.string.metadata_status_offline);
			}
			int listeners = metadata.getCurrentListeners();
			int uniqueListeners = metadata.getUniqueListeners();
			// This format string takes two arguments: current listeners first, then unique
			// listeners.
			String listenersText = radio.getString(R.string.metadata_current_listeners, Integer.valueOf(listeners), Integer.valueOf(uniqueListeners));
			
			int peakListeners = metadata.getPeakListeners();
			String peakListenersText = radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(peakListeners));
			
			int maxStreamListeners = metadata.getMaxListeners();
			String maxStreamListenersText = radio.getString(R.string.metadata_max_listeners, Integer.valueOf(maxStreamListeners));
			
			int bitrate = metadata.getBitrate();
			String bitrateText = radio.getString(R.string.metadata_bitrate, Integer.valueOf(bitrate));
			
			StringBuilder trackInfoShoutcastBuilder = new StringBuilder();
			// Lines run in order: status, current/unique listeners, peak, stream max, bitrate, joined
			// by the platform separator, with no trailing one.
			trackInfoShoutcastBuilder.append(statusText)
			.append(newLine)
			.append(listenersText)
			.append(newLine)
			.append(peakListenersText)
			.append(newLine)
			.append(maxStreamListenersText)
			.append(newLine)
			.append(bitrateText);
			
			radio.trackInfoShoutcast = trackInfoShoutcastBuilder.toString();
		}
		// These three are blanked in both branches because stream metadata supplies no artist,
		// album or year.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoLoadTask = null;
		
		radio.showDialog(2);
	}
}
