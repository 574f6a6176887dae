package com.mivorio.dev491009.app476806;

/**
 * Turns stream metadata for the item into the host's track-info fields and shows dialog 2. It
 * first removes dialog 3 and clears the pending item, and finally clears the loader reference and
 * resets the scroll offset.
 */
final class Radio102517MetadataCallback implements MetadataListener3 {
	final Radio102517 host;
	final AudioItem item;

	Radio102517MetadataCallback(final Radio102517 host, final AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metaData) {
		// Clear the spinner
		host.removeDialog(3);
		host.trackInfoItem = null;
		
		// Missing metadata, or the very empty() instance (a reference comparison), shows just the
		// item title and no status block.
		if ((metaData == null) || (metaData == StreamMetadata.empty())) {
			host.trackInfoTitle = this.item.getTitle();
			host.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			
			// A non-empty song title goes after a blank line, giving for example "Station", an
			// empty line, then "Song".
			if(metaData.getSongTitle().length() > 0) {
				host.trackInfoTitle = this.item.getTitle() + newline + newline + metaData.getSongTitle();
			} else {
				host.trackInfoTitle = this.item.getTitle();
			}

			// Status block, one entry per line: online when status is nonzero and offline at 0,
			// then current and unique listeners, peak, maximum and bitrate.
			host.trackInfoShoutcast = 
					(metaData.getStatus() != 0 ? host.getString(R.string.metadata_status_online) : host.getString(R.string.metadata_status_offline)) + newline +
					host.getString(R.string.metadata_current_listeners, metaData.getCurrentListeners(), metaData.getUniqueListeners()) + newline +
					host.getString(R.string.metadata_peak_listeners, metaData.getPeakListeners()) + newline +
					host.getString(R.string.metadata_max_listeners, metaData.getMaxListeners()) + newline +
					host.getString(R.string.metadata_bitrate, metaData.getBitrate());
		}
		// Stream info has no artist, album or year, so these are always blanked.
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoDescription = this.item.getDescription();
		
		host.trackInfoScrollY = 0;
		host.showingTrackInfo = true;
		host.trackInfoLoader = null;
		host.showDialog(2);
	}
}
