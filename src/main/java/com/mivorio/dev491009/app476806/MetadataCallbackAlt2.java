/*
 * Turns stream metadata for an item into the track-info fields of Radio102523 and opens dialog 2.
 * It removes dialog 3 and clears pendingTrackItem before filling fields, and clears
 * trackInfoLoader just before showing. When metadata is present, the title gains the song title
 * and a status text lists listener counts and bitrate.
 */
package com.mivorio.dev491009.app476806;

final class MetadataCallbackAlt2 implements MetadataListener3 {
    final Radio102523 radio;
    final AudioItem item;

    MetadataCallbackAlt2(Radio102523 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // StreamMetadata.empty() is treated like null: only the title and URL are shown.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item "Station A" with song "Song B" yields "Station A", a blank line,
                // then "Song B"; an empty song title leaves just "Station A".
                radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // A nonzero status picks the online string and zero picks offline.
            if (metadata.getStatus() != 0) {
                sb.append(radio.getString(R.string.metadata_status_online));
            } else {
                sb.append(radio.getString(R.string.metadata_status_offline));
            }
            // The status text has five lines joined by the platform separator: status, current and
            // unique listeners, peak, maximum and bitrate.
            sb.append(nl)
                .append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                .append(nl)
                .append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                .append(nl)
                .append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                .append(nl)
                .append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = sb.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset to 0 so a new track-info dialog opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
