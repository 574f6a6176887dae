/*
 * Turns stream metadata for an AudioItem into track-info fields and shows dialog 2. A null or
 * empty result leaves only the item's title. Otherwise a non-empty song title is added after a
 * blank line, and a status block is built with one line each for online state, current and unique
 * listeners, peak, maximum and bitrate. Artist, album and year are always blanked, and the
 * description always comes from the item.
 */
package com.mivorio.dev491009.app476806;

final class Radio102545MetadataCallback implements MetadataListener3 {
    final Radio102545 radio;
    final AudioItem audioItem;

    Radio102545MetadataCallback(Radio102545 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        Radio102545.clearPendingTrackItem(this.radio);
        // Compared by identity with StreamMetadata.empty(), so only that exact instance counts as
        // empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.audioItem.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String eol = System.getProperty("line.separator");
            String streamTitle = metadata.getSongTitle();
            // Example: item title T and song S give T, two line separators, then S; an empty song
            // title leaves just T.
            if (streamTitle.length() > 0) {
                this.radio.trackInfoTitle = this.audioItem.getTitle() + eol + eol + streamTitle;
            } else {
                this.radio.trackInfoTitle = this.audioItem.getTitle();
            }
            // A status of 0 selects the offline string and any other value selects the online
            // string. Current and unique listener counts share one format string, and the lines
            // are joined with the platform line separator.
            this.radio.trackInfoShoutcast = new StringBuilder().append(metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(eol).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(eol).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(eol).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(eol).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        Radio102545.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio102545.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
