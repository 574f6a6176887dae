/*
 * Every trackInfo field except title and description is blanked, so nothing from an earlier track
 * shows, and the pending item and task are dropped before dialog 2 opens at the top.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows Radio102504's track info dialog with only the item's title and description, for an asset
 * that could not be opened.
 */
final class Radio102504TrackInfoErrorRunnable implements Runnable
{
	final Radio102504 radio;
	final AudioItem item;
	Radio102504TrackInfoErrorRunnable(Radio102504 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Removed rather than dismissed, so the next showDialog(3) builds a fresh progress dialog.
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.currentTask = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
