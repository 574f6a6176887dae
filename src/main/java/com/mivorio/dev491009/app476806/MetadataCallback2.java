/*
 * Builds Radio102496's track info from stream metadata for one item, then swaps dialog 3 for
 * dialog 2. The title, status text and description are stored on the radio before showDialog, so
 * the dialog reads finished values.
 */
package com.mivorio.dev491009.app476806;

final class MetadataCallback2
implements MetadataListener3 {
    final AudioItem item;
    final Radio102496 radio;

    MetadataCallback2(Radio102496 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        // Compared by reference against the shared empty value, so only that object or null takes
        // the plain path.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item "Jazz FM" with song "Blue" gives "Jazz FM", two line separators,
                // then "Blue".
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // One line each: online when status is non-zero, else offline; current and unique
            // listeners; peak; maximum; bitrate.
            this.radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + lineSeparator + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + lineSeparator + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + lineSeparator + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + lineSeparator + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        // Stream metadata has no artist, album or year, so these are blanked rather than left from
        // an earlier item.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackItem = null;
        this.radio.showDialog(2);
    }
}
