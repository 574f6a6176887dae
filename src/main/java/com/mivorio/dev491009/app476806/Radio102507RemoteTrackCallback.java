/*
 * Receives a stream status lookup's result. Progress dialog 3 is removed and the looked-up item
 * forgotten. The title gets the song title appended when the stream reports one, and the shoutcast
 * text lists the stream's figures. The fields are then set to blank artist, album and year, the
 * item's description and a zero scroll, and the task is dropped before showDialog(2).
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows a Radio102507 live stream's status (title playing, listeners, bitrate) in the track info
 * dialog.
 */
final class Radio102507RemoteTrackCallback implements MetadataListener3
{
	final Radio102507 radio;
	final AudioItem item;

	Radio102507RemoteTrackCallback(Radio102507 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		// Only null or the shared empty instance means there is no status.
		if ((metadata == null) || (metadata == StreamMetadata.empty()))
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		}
		else
		{
			String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
			if (metadata.getSongTitle().length() > 0)
			{
				// Example: title "Jazz" with song "Tune" becomes "Jazz", two line separators, then
				// "Tune".
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			// The status reads online for any nonzero value. Then come current with unique
			// listeners, peak, maximum and bitrate, one per line.
			radio.trackInfoShoutcast = ((metadata.getStatus() != 0)
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline)) + newLine
				+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine
				+ radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine
				+ radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine
				+ radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		radio.trackInfoArtist = ""; //$NON-NLS-1$
		radio.trackInfoAlbum = ""; //$NON-NLS-1$
		radio.trackInfoYear = ""; //$NON-NLS-1$
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
