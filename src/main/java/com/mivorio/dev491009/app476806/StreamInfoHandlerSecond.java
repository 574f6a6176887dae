/*
 * Fills Radio102516's info fields from an item's stream metadata, then replaces dialog 3 with
 * dialog 2. Missing or empty metadata leaves just the title and description.
 */
package com.mivorio.dev491009.app476806;

final class StreamInfoHandlerSecond
	implements MetadataListener3
{

	final Radio102516 radio;
	final AudioItem item;

	StreamInfoHandlerSecond(Radio102516 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		// The pending item is dropped at once, because this callback settles its request.
		radio.pendingItem = null;
		// The empty instance is detected by reference, so only the shared StreamMetadata.empty()
		// value counts as empty here.
		if(metadata != null && metadata != StreamMetadata.empty())
		{
			String nl = System.getProperty("line.separator");
			// With a song title, the item title is followed by two separators and the song.
			// Without one, the title stands alone.
			if(metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(nl).append(nl).append(metadata.getSongTitle()).toString();
			else
				radio.trackInfoTitle = item.getTitle();
			// The status reads online for any non-zero value. Listener counts, peak, max and
			// bitrate each follow on their own line.
			radio.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(nl).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
			Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
		})).append(nl).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
			Integer.valueOf(metadata.getPeakListeners())
		})).append(nl).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
			Integer.valueOf(metadata.getMaxListeners())
		})).append(nl).append(radio.getString(R.string.metadata_bitrate, new Object[] {
			Integer.valueOf(metadata.getBitrate())
		})).toString();
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// The scroll is reset to 0, so a new dialog starts at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// infoTask is cleared before the dialog opens.
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
