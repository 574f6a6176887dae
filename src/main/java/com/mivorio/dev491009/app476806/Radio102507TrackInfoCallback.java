/*
 * Receives the tag lookup's result. The progress dialog is removed and the lookup forgotten. Title
 * and description always come from the item, artist, album and year from the tags, and the
 * shoutcast text is always empty. Then the dialog opens.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the tags read from a Radio102507 track (asset or file) in the track info dialog.
 */
final class Radio102507TrackInfoCallback implements TrackInfoListener3
{
	final Radio102507 radio;
	final AudioItem item;

	Radio102507TrackInfoCallback(Radio102507 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// Without tags the fields are blanked, so an earlier track's values don't show.
		if (info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = ""; //$NON-NLS-1$
			radio.trackInfoAlbum = ""; //$NON-NLS-1$
			radio.trackInfoYear = ""; //$NON-NLS-1$
		}
		radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		radio.trackInfoDescription = item.getDescription();
		// Scroll 0, so a newly shown track's info starts at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
