/*
 * Turns stream metadata for one item into track-info dialog text. It closes dialog 3, builds the
 * title and a status block, clears artist, album and year, and opens dialog 2. With null metadata,
 * or the very instance returned by StreamMetadata.empty(), only the item title is used and the
 * status block is empty.
 */
package com.mivorio.dev491009.app476806;

final class RadioMetadataCallback5
    implements MetadataListener3
{

    final Radio102509 radio;
    final AudioItem item;

    RadioMetadataCallback5(Radio102509 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line: item title, two
            // line separators, then the song title.
            if(metadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            String status;
            // Any nonzero status reads as online; only 0 reads as offline.
            if(metadata.getStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform line separator with none at the end: status,
            // current and unique listeners, peak, maximum, then bitrate, each filled into its
            // string resource.
            radio.trackInfoShoutcast = (new StringBuilder())
            .append(status).append(lineSeparator)
            .append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
            .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
            .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
            .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        }
        // Artist, album and year are emptied on both paths, and the description always comes from
        // the item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Scroll offset resets so the dialog opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.expandTask = null;
        radio.showDialog(2);
    }
}
