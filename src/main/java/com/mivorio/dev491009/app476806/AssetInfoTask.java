/*
 * doInBackground opens the first descriptor in a MediaMetadataRetriever and lets
 * FileInfoTask.readTags build the TrackInfo. Whatever happens, it then releases the retriever and
 * closes the descriptor. onPostExecute passes the result, or null, to the listener.
 */
package com.mivorio.dev491009.app476806;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset, given its <code>AssetFileDescriptor</code>, and hands them
 * to a {@link TrackInfoListener3}.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener3 listener;

    AssetInfoTask(TrackInfoListener3 listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
        // Only the first descriptor is read; the caller must pass one, or the array access throws.
        AssetFileDescriptor afd = descriptors[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return FileInfoTask.readTags(retriever);
        } catch (RuntimeException e) {
            // Not a readable media file: the listener gets null.
            return null;
        } finally {
            FileInfoTask.release(retriever);
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        listener.onTrackInfo(result);
    }
}
