/*
 * Radio102530 version of the metadata handler. It removes dialog 3, drops trackInfoItem, and
 * builds the title and shoutcast text from the stream metadata. A missing result gives just the
 * item title and an empty shoutcast text. With metadata, the song name is appended to the title
 * and five lines report online status, listener counts and bitrate. Artist, album and year are
 * always emptied before dialog 2 opens.
 */
package com.mivorio.dev491009.app476806;

final class MetadataDialogListenerAlt implements MetadataListener3 {
    final Radio102530 radio;
    final AudioItem item;
    
    MetadataDialogListenerAlt(Radio102530 owner, 
            final AudioItem audioItem) {
        this.radio = owner;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        
        // A null result and the shared empty instance, checked by identity, are handled alike.
        if (metadata == null 
                || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String newLine = System.getProperty("line.separator");
            
            // Example: item Radio One with song Intro becomes Radio One, a blank line, then Intro;
            // without a song name the title stays Radio One.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() 
                                         + newLine
                                         + newLine
                                         + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
    
            String status;
            // Zero status maps to the offline string and every other value to online.
            if (metadata.getStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            } else {
                status = radio.getString(R.string.metadata_status_offline);
            }
            
            // The block is built from format strings fed with the counts and joined by the system
            // line separator.
            radio.trackInfoShoutcast = status 
                                     + newLine
                                     + radio.getString(R.string.metadata_current_listeners, 
                                             metadata.getCurrentListeners(),
                                             metadata.getUniqueListeners())
                                     + newLine
                                     + radio.getString(R.string.metadata_peak_listeners, 
                                             metadata.getPeakListeners())
                                     + newLine
                                     + radio.getString(R.string.metadata_max_listeners, 
                                             metadata.getMaxListeners())
                                     + newLine
                                     + radio.getString(R.string.metadata_bitrate, 
                                             metadata.getBitrate());
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // The flag is set and trackInfoTask cleared before dialog 2 is requested, so the new state
        // is in place when it appears.
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);                                        
    }
}
