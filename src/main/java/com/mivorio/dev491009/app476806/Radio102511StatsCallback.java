/*
 * Turns stream metadata for one item into Radio102511's info fields and shows dialog 2, after
 * removing dialog 3 and dropping the task. A null result, or the StreamMetadata.empty() instance,
 * leaves only the item title and an empty stream text.
 */
package com.mivorio.dev491009.app476806;

final class Radio102511StatsCallback implements MetadataListener3 {
    final Radio102511 radio;
    final AudioItem item;

    Radio102511StatsCallback(Radio102511 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata stats) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        if ((stats == null) || (stats == StreamMetadata.empty())) {
            this.radio.infoTitle = this.item.getTitle();
            this.radio.infoShoutcast = "";
        }
        else {
            String sep = System.getProperty("line.separator");
            // A non-empty song title goes after the item title with a blank line between them.
            if (stats.getSongTitle().length() > 0) {
                this.radio.infoTitle = this.item.getTitle() + sep + sep + stats.getSongTitle();
            } else {
                this.radio.infoTitle = this.item.getTitle();
            }

            // Five lines joined by the line separator: status, current with unique listeners,
            // peak, max and bitrate. A status of 0 selects the offline text, and any other value
            // the online text.
            String shoutcast = this.radio.getString(stats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep + this.radio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + sep + this.radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + sep + this.radio.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + sep + this.radio.getString(R.string.metadata_bitrate, stats.getBitrate());
            this.radio.infoShoutcast = shoutcast;
        }

        // Artist, album and year are cleared on every path, together with the scroll reset and
        // infoItem, before the dialog opens.
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoYear = "";
        this.radio.infoDescription = this.item.getDescription();
        this.radio.infoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoItem = null;
        this.radio.showDialog(2);
        return;
    }
}
