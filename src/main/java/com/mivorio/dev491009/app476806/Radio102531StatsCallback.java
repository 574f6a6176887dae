/*
 * Turns stream metadata for one item into the track info dialog. It removes the loading dialog and
 * builds the title and a statistics text of several lines. It blanks artist, album and year,
 * resets the scroll and shows TRACK_INFO_DIALOG. Without usable metadata, the title is the item's
 * own and the statistics text is empty.
 */
package com.mivorio.dev491009.app476806;

final class Radio102531StatsCallback implements MetadataListener3 {
    Radio102531StatsCallback(Radio102531 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(Radio102531.LOADING_TRACK_DIALOG);
        radio.pendingTrackItem = null;
        // Null and the object returned by empty() both count as no metadata; the comparison with
        // empty() is by reference.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // A non-empty song title is added after a blank line. For example, the item title Jazz
            // FM and the song Blue Train give Jazz FM, two separators, then Blue Train.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(metadata.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the line separator, with none after the last: online or offline
            // from a non-zero status, current and unique listeners, peak, max and bitrate.
            radio.trackInfoShoutcast = (new StringBuilder())
                    .append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) })).append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) })).append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(separator)
                    .append(radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(Radio102531.TRACK_INFO_DIALOG);
    }

    final Radio102531 radio;
    final AudioItem item;
}
