/*
 * Receives stream metadata for one item, closes loading dialog 3, writes the radio's track-info
 * text fields, and then opens dialog 2. With metadata, the title gains the song name and a
 * multi-line status summary is built. Without it, only the item's title is used. Artist, album and
 * year are blanked in every case.
 */
package com.mivorio.dev491009.app476806;

final class MetadataLoadedListener implements MetadataListener3
{
	final Radio102503 radio;
	final AudioItem item;
	MetadataLoadedListener(Radio102503 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) 
	{
		// Dialog 3 and the pending item are cleared before dialog 2 is built.
		radio.removeDialog(3);	// First, remove the 'loading' dialog
		radio.pendingInfoItem = null;
		
		// Both null and the shared empty instance, compared by reference, count as no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String newLine = System.getProperty( "line.separator" );
			
			// For example, item "Station" with song "Song" gives "Station", a blank line, then
			// "Song".
			if ( metadata.getSongTitle().length() > 0 ) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder sb = new StringBuilder();
			
			// Any nonzero status is shown as online; only 0 shows offline.
			sb.append(
					(metadata.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)
					);
			sb.append( newLine );
			
			// The summary is accumulated as status, then current and unique listeners, then peak,
			// then max, each line ending in a separator, then bitrate with none after it.
			radio.trackInfoShoutcast = sb.toString();
			sb = new StringBuilder();
			
			sb.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			sb.append( newLine );
			
			radio.trackInfoShoutcast += sb.toString();
			sb = new StringBuilder();
			
			sb.append( radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) );
			sb.append( newLine );
			
			radio.trackInfoShoutcast += sb.toString();
			sb = new StringBuilder();
			
			sb.append( radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) );
			sb.append( newLine );
			
			radio.trackInfoShoutcast += sb.toString();
			sb = new StringBuilder();
			
			sb.append( radio.getString(R.string.metadata_bitrate, metadata.getBitrate()) );
			
			radio.trackInfoShoutcast += sb.toString();
			
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// Reset to 0 because ScrollToPositionAlt scrolls the dialog's ScrollView to this value, so
		// the new info starts at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;

		// The task is dropped after the fields are set and before the dialog shows.
		radio.trackInfoTask = null;
		
		radio.showDialog(2);
	}
	
}
