/*
 * Receives stream metadata for one item and opens dialog 2 with it. Dialog 3 is removed and the
 * task dropped first. With no metadata, only the item title is shown. Otherwise the song title is
 * appended to the item title, and the status and listener figures are joined into the stream text.
 * Artist, album and year are always cleared.
 */
package com.mivorio.dev491009.app476806;

final class Radio102510StatsCallback implements MetadataListener3 {
    final Radio102510 radio;
    final AudioItem item;

    Radio102510StatsCallback(Radio102510 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata stats) {
        String sep;
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        // A null result and the StreamMetadata.empty() instance both fall back to the plain item
        // title with no stream text.
        if ((stats == null) || (stats == StreamMetadata.empty())) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        else {
            sep = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line. For example,
            // "Radio X" and "Song A" give "Radio X", two line separators, then "Song A".
            if (stats.getSongTitle().length() <= 0) {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            else {
                this.radio.trackInfoTitle = ((this.item.getTitle()) + sep + sep + (stats.getSongTitle()));
            }
            StringBuilder builder = new StringBuilder();
            // A status of 0 reads as offline, and any other value as online.
            String line = stats.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
            builder.append(line);
            builder.append(sep);
            // Each figure comes from a formatted string resource on its own line, with current and
            // unique listeners sharing one line. No separator follows the bitrate, so the text has
            // five lines.
            line = this.radio.getString(R.string.metadata_current_listeners, ((Object)Integer.valueOf(stats.getCurrentListeners())), ((Object)Integer.valueOf(stats.getUniqueListeners())));
            builder.append(line);
            builder.append(sep);
            line = this.radio.getString(R.string.metadata_peak_listeners, ((Object)Integer.valueOf(stats.getPeakListeners())));
            builder.append(line);
            builder.append(sep);
            line = this.radio.getString(R.string.metadata_max_listeners, ((Object)Integer.valueOf(stats.getMaxListeners())));
            builder.append(line);
            builder.append(sep);
            line = this.radio.getString(R.string.metadata_bitrate, ((Object)Integer.valueOf(stats.getBitrate())));
            builder.append(line);
            line = builder.toString();
            this.radio.trackInfoShoutcast = line;
        }
        // The remaining fields are reset so that an earlier lookup's values do not show.
        // showingTrackInfo is set and the pending item cleared before dialog 2 is shown.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
        return;
    }
}
