package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the title and URL of the item. All other info fields are blank.
 */
final class LocalTrackLoader
    implements Runnable
{

    LocalTrackLoader(Radio102519 radio102519, AudioItem audioitem)
    {
        radio = radio102519;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio102519.access$4200(radio);
        // Unlike LocalInfoCallback, access$5000 runs before the fields are filled.
        Radio102519.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio102519.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio102519 radio;
    final AudioItem item;
}
