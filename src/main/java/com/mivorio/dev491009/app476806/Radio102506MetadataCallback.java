/*
 * Turns stream metadata for one AudioItem into the text of dialog id 2. It removes dialog id 3 and
 * clears the pending lookup state. It then builds the title and a block of listener statistics,
 * blanks artist, album and year, and shows the dialog.
 */
package com.mivorio.dev491009.app476806;

final class Radio102506MetadataCallback implements MetadataListener3 {
    final Radio102506 radio;
    final AudioItem item;

    Radio102506MetadataCallback(Radio102506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata meta) {
        radio.removeDialog(3);
        Radio102506.clearTrackInfoItem(radio);
        // Null and the shared StreamMetadata.empty() instance, compared by reference, both give
        // the plain title with no statistics.
        if (meta != null && meta != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "A" and song "B" give "A", two line separators, then "B"; an
            // empty song title leaves just "A".
            if (meta.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + meta.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status counts as online; only 0 is shown as offline.
            String status = meta.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            // Five lines, in order status, current and unique listeners, peak, max, bitrate,
            // joined with no trailing separator.
            radio.trackInfoShoutcast = status + lineSeparator +
                    radio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners()) + lineSeparator +
                    radio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()) + lineSeparator +
                    radio.getString(R.string.metadata_max_listeners, meta.getMaxListeners()) + lineSeparator +
                    radio.getString(R.string.metadata_bitrate, meta.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio102506.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio102506.clearInfoTask(radio);
        radio.showDialog(2);
    }
}
