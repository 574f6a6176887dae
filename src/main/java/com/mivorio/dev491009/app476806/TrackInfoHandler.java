/*
 * Fills Radio102515's info fields from a fetched TrackInfo for an item, then removes dialog 3 and
 * shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoHandler
	implements TrackInfoListener3
{

	final Radio102515 radio;
	final AudioItem item;

	TrackInfoHandler(Radio102515 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		radio.removeDialog(3);
		Radio102515.clearTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null info leaves artist, album and year empty, but the dialog is still shown.
		if(info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Stream details do not apply here, so that field is always blank.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio102515.clearTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio102515.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}
}
