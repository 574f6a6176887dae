/*
 * Runnable for Radio102507 that fills its track-info fields from one AudioItem and opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows Radio102507's track info dialog with only the item's title and description, for an asset
 * that could not be opened.
 */
final class ErrorPostRunnable implements Runnable
{
	final Radio102507 radio;
	final AudioItem item;

	ErrorPostRunnable(Radio102507 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed and the info task and item are cleared, so only the title and
		// description set here remain. The other fields are blanked and the scroll is reset to the
		// top.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = ""; //$NON-NLS-1$
		radio.trackInfoAlbum = ""; //$NON-NLS-1$
		radio.trackInfoYear = ""; //$NON-NLS-1$
		radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
