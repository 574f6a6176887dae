/*
 * Turns stream metadata for item into Radio102543's track info fields, then swaps the loading
 * dialog for the track info dialog. Title and shoutcast text come from the metadata when there is
 * some. Artist, album and year are always blanked, and the description comes from item.
 * pendingItem and infoTask are cleared and showingTrackInfo set before showDialog.
 */
package com.mivorio.dev491009.app476806;

final class RadioMetadataListener implements MetadataListener3 {

    final Radio102543 radio;
    final AudioItem item;

    RadioMetadataListener(Radio102543 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(Radio102543.DIALOG_LOADING_TRACK_INFO);
        radio.pendingItem = null;
        // A null result or the shared empty metadata instance falls back to the plain item title
        // and an empty shoutcast text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // With a song title, trackTitle is the item title, two line separators, then the song;
            // e.g. Station and Song give Station, a blank line, then Song.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(separator).append(separator).append(metadata.getSongTitle()).toString();
            } else {
                radio.trackTitle = item.getTitle();
            }
            // Shoutcast text is five lines joined by the separator: online or offline by whether
            // status is nonzero, then current and unique listeners, peak listeners, maximum
            // listeners and bitrate.
            radio.trackShoutcast = (new StringBuilder()).append(metadata.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        } else {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        }
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(Radio102543.DIALOG_TRACK_INFO);
    }
}
