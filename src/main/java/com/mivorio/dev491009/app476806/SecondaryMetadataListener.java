/*
 * Turns stream metadata for item into Radio102544's track info fields, removing dialog 3 first and
 * showing dialog 2 last. Title and shoutcast text come from the metadata when there is some.
 * Artist, album and year are always blanked, and the description comes from item. The static
 * helpers on Radio102544 run in order: clearTrackInfoItem, resetTrackInfoScroll,
 * clearTrackInfoTask. showingTrackInfo is set before showDialog.
 */
package com.mivorio.dev491009.app476806;

final class SecondaryMetadataListener implements MetadataListener3 {

    final Radio102544 radio;
    final AudioItem item;

    SecondaryMetadataListener(Radio102544 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        Radio102544.clearTrackInfoItem(radio);
        // A null result or the empty metadata instance falls back to the item title alone and an
        // empty shoutcast text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title is appended after two line separators, e.g. Station and Song
            // give Station, a blank line, then Song.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(separator).append(separator).append(metadata.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five separator-joined lines: online or offline by a nonzero status, current with
            // unique listeners, peak listeners, maximum listeners and bitrate.
            radio.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() != 0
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
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio102544.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio102544.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
