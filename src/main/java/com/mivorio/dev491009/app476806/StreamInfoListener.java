/*
 * Handles stream metadata for an item: removes dialog 3, builds the title and a multi-line status
 * text from the metadata, fills the screen's track-info fields and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class StreamInfoListener implements MetadataListener3 {
    final Radio102537 radio;
    final AudioItem item;
    
    StreamInfoListener(Radio102537 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // Null and the shared empty instance, compared by reference, both count as no data, giving
        // the plain item title and an empty status text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            String station = metadata.getSongTitle();
            // A non-empty song title follows a blank line: title Jazz and song Tune give Jazz, an
            // empty line, then Tune.
            if (station.length() > 0)
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + station;
            else
                this.radio.trackInfoTitle = this.item.getTitle();
            int onlineFlag = metadata.getStatus();
            int currentListeners = metadata.getCurrentListeners();
            int uniqueListeners = metadata.getUniqueListeners();
            int peakListeners = metadata.getPeakListeners();
            int maxListeners = metadata.getMaxListeners();
            int bitrate = metadata.getBitrate();
            // Any non-zero status picks the online string, zero the offline one; lines for current
            // and unique listeners, peak, maximum and bitrate follow, each filled from a format
            // string, joined by the platform line separator.
            this.radio.trackInfoShoutcast =
                ((onlineFlag != 0) ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline))
                + newline + this.radio.getString(R.string.metadata_current_listeners, currentListeners, uniqueListeners)
                + newline + this.radio.getString(R.string.metadata_peak_listeners, peakListeners)
                + newline + this.radio.getString(R.string.metadata_max_listeners, maxListeners)
                + newline + this.radio.getString(R.string.metadata_bitrate, bitrate);
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are blank on every path here; the description always comes from
        // the item.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
