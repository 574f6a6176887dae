/*
 * Shows dialog 2 for one item using only its title and description. The artist, album, year and
 * stream fields are blanked.
 */
package com.mivorio.dev491009.app476806;

final class ClearTrackInfoRunnable
	implements Runnable
{

	final Radio102515 radio;
	final AudioItem item;

	ClearTrackInfoRunnable(Radio102515 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed and the pending item and task are cleared before the fields are
		// filled and dialog 2 opens. The scroll position is reset, so the dialog starts at the
		// top.
		radio.removeDialog(3);
		Radio102515.clearTrackInfoItem(radio);
		Radio102515.clearTrackInfoTask(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio102515.clearTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
