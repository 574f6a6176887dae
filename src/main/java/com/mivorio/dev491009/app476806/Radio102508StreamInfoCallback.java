/*
 * Receives a stream status lookup's result. Progress dialog 3 is removed and pendingTrack cleared.
 * The trackInfo fields are then filled from the item, plus the song title and stream figures when
 * metadata came back. Artist, album and year are blanked, the scroll reset to the top,
 * downloadTask dropped, and dialog 2 shown.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows a Radio102508 live stream's status (title playing, listeners, bitrate) in the track info
 * dialog.
 */
final class Radio102508StreamInfoCallback
    implements MetadataListener3
{

    final Radio102508 radio;
    final AudioItem item;

    Radio102508StreamInfoCallback(Radio102508 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // Only null or the shared empty instance means there is no status.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String newLine = System.getProperty("line.separator");
            // Example: title "Jazz" with song "Tune" gives "Jazz", two line separators, then
            // "Tune"; with an empty song title it gives only "Jazz".
            if (metadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            // Five lines: online or offline depending on whether the status is nonzero, current
            // and unique listeners, peak listeners, maximum listeners, bitrate.
            radio.trackInfoShoutcast = (metadata.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)) + newLine
                + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine
                + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine
                + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine
                + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.downloadTask = null;
        radio.showDialog(2);
    }
}
