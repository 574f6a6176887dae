/*
 * Receives stream metadata for one AudioItem and fills the Radio102558 trackInfo fields, then
 * shows dialog 2. Dialog 3 is removed and trackInfoItem cleared first. The title and a status
 * block come from the metadata, artist, album and year are blanked, the description comes from the
 * item and trackInfoScrollY goes back to the top.
 */
package com.mivorio.dev491009.app476806;

final class Radio102558MetadataListener implements MetadataListener3 {
    final AudioItem item;
    final Radio102558 radio;
    Radio102558MetadataListener(Radio102558 rio, AudioItem newItem) {
        this.radio = rio;
        this.item = newItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        // With a null result or the empty() instance, only the item title is shown and the status
        // block stays empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // Lines use the platform separator. A nonempty song title is placed after one blank
            // line below the station title.
            String lf = System.getProperty("line.separator");
            StringBuilder b = new StringBuilder();
            if (metadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + lf + lf + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Five lines: online when getStatus is nonzero and offline otherwise, current and
            // unique listeners, peak listeners, max listeners, then bitrate, each from a formatted
            // string resource.
            b.append(metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(lf).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(lf).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(lf).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(lf).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
            this.radio.trackInfoShoutcast = b.toString();
        }
        // These are cleared each time so tag data from an earlier track never shows beside stream
        // metadata.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        // The flag is set before the task is cleared and the dialog is shown.
        this.radio.showingTrackInfo = true;
        this.radio.pendingTask = null;
        this.radio.showDialog(2);
    }
}
