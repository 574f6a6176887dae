/*
 * Looks up an item's artist, album, year and genre: doInBackground opens the uri with
 * MediaMetadataRetriever, readTags copies four keys into a TrackInfo, and the retriever is
 * released on every path. onPostExecute then hands the result, or null on any failure, to the
 * listener given at construction.
 */
package com.mivorio.dev491009.app476806;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file or a remote file, given its uri (a path, <code>file://</code> or
 * <code>http://</code>), and hands them to a {@link TrackInfoListener3}.
 */
final class FileInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoListener3 listener;

    FileInfoTask(TrackInfoListener3 listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first uri is read. The header map, though empty, selects the overload that
            // also accepts remote uris.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // Missing, unreachable or not a media file: the listener gets null.
            return null;
        } finally {
            release(retriever);
        }
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        listener.onTrackInfo(result);
    }

    /** The tags the info dialog shows, from a retriever whose data source is set. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        // extractMetadata yields null for a key the file lacks, so any field of the TrackInfo may
        // be null.
        return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            // A failing release is only printed, so the result already returned from
            // doInBackground still stands.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
