/*
 * Turns stream metadata for a Radio102500 item into the screen's track info fields, then removes
 * dialog 3 and opens dialog 2. Status, listener counts and bitrate go into trackInfoShoutcast,
 * while artist, album and year are always cleared.
 */
package com.mivorio.dev491009.app476806;

final class MetadataCallback102500 implements MetadataListener3
{
    final Radio102500 radio;
    final AudioItem item;

    MetadataCallback102500(final Radio102500 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(final StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        
        // The comparison with StreamMetadata.empty() is by reference; null or that exact instance
        // falls back to the bare item title with no stream details.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // The song title follows an empty line: title "Jazz FM" with song "Blue" becomes
                // "Jazz FM", a blank line, then "Blue"; an empty song title leaves only the item
                // title.
                radio.trackInfoTitle = item.getTitle() + lineSeparator + 
                    lineSeparator + metadata.getSongTitle();
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            final StringBuilder sb = new StringBuilder();
            // Builds five lines joined by the platform separator, with none at the end: online or
            // offline (any non-zero status counts as online), current and unique listeners, peak,
            // max, then bitrate.
            sb.append((metadata.getStatus() != 0) ? 
                    radio.getString(R.string.metadata_status_online) :
                    radio.getString(R.string.metadata_status_offline));
            sb.append(lineSeparator);
            sb.append(radio.getString(
                    R.string.metadata_current_listeners, 
                    Integer.valueOf(metadata.getCurrentListeners()), 
                    Integer.valueOf(metadata.getUniqueListeners())));
            sb.append(lineSeparator);
            sb.append(radio.getString(
                    R.string.metadata_peak_listeners, 
                    Integer.valueOf(metadata.getPeakListeners())));
            sb.append(lineSeparator);
            sb.append(radio.getString(
                    R.string.metadata_max_listeners, 
                    Integer.valueOf(metadata.getMaxListeners())));
            sb.append(lineSeparator);
            sb.append(radio.getString(
                    R.string.metadata_bitrate, 
                    Integer.valueOf(metadata.getBitrate())));
            radio.trackInfoShoutcast = sb.toString();
        }
        else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;

        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
    }
}
