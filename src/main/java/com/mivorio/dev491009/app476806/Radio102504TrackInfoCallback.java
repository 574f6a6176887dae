/*
 * Callback that copies a track's title, description and any tags into Radio102504's track fields,
 * then swaps dialog 3 for dialog 2 and marks the track info as showing.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the tags read from a Radio102504 track (asset or file) in the track info dialog.
 */
final class Radio102504TrackInfoCallback implements TrackInfoListener3
{
	final Radio102504 radio;
	final AudioItem item;
	Radio102504TrackInfoCallback(Radio102504 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Removing dialog 3 and clearing pendingItem and currentTask close out this request before
		// dialog 2 opens.
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackTitle = item.getTitle();
		// Without tags the fields are blanked, so an earlier track's values don't show.
		if (info != null)
		{
			radio.trackArtist = info.getArtist();
			radio.trackAlbum = info.getAlbum();
			radio.trackYear = info.getYear();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		// The Shoutcast field is always blank for tracks handled here.
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.currentTask = null;
		radio.showDialog(2);
	}
}
