package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the title and URL of the item. All other info fields are blank.
 */
final class RemoteTrackLoader
    implements Runnable
{

    RemoteTrackLoader(Radio102520 radio102520, AudioItem audioitem)
    {
        radio = radio102520;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio102520.access$4200(radio);
        // Unlike RemoteInfoCallback, access$5000 runs before the fields are filled.
        Radio102520.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio102520.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio102520 radio;
    final AudioItem item;
}
