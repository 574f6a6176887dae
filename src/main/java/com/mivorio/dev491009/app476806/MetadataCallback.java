/*
 * Turns one item's stream metadata result into the track info text fields and shows dialog 2. With
 * usable metadata the title gains the song title and a block of status, listener counts and
 * bitrate is built. Otherwise only the item's own title is used and the block is empty. Artist,
 * album and year are always blanked, and the description comes from the item.
 */
package com.mivorio.dev491009.app476806;

/**
 * Callback for metadata loading results
 */
final class MetadataCallback implements MetadataListener3 {
    private final Radio102549 radio;
    private final AudioItem item;

    MetadataCallback(Radio102549 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        
        radio.trackInfoItem = null;
        
        // The check against StreamMetadata.empty() is by reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSep = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Station A" and song title "Song B" give "Station A", two
                // line separators, then "Song B".
                radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            
            // Any nonzero status reads as online, and 0 reads as offline.
            String statusText = metadata.getStatus() != 0 
                ? radio.getString(R.string.metadata_status_online) 
                : radio.getString(R.string.metadata_status_offline);
                
            radio.trackInfoShoutcast = statusText + lineSep +
                    radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSep +
                    radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSep +
                    radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSep +
                    radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The lookup task is cleared before showing, so a later cancel finds nothing pending.
        radio.trackInfoLoadTask = null;
        radio.showDialog(2);
    }
}
