/*
 * Runs off the UI thread to walk radio's playlist and reconcile each entry held by the audio cache
 * service. It clears the cached flag when external storage is missing or radio.isCached rejects
 * the id, starts downloads for queued remote items, and rewrites play states so stale PLAYING or
 * STREAMING entries become STOPPED and the service's current item reflects live playback. With no
 * audio service bound, only the cached flag is checked. doInBackground returns whether anything
 * changed, and onPostExecute then refreshes the list adapter on the UI thread.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the storage and the playback state.
 */
final class Radio102551CacheSyncTask extends AsyncTask {

    /**
     * Must be set before execute; with it null, doInBackground throws on its first read.
     */
    Radio102551 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;

        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both storage flags are read once per run, so a storage change partway through the
            // loop shows only on the next run.
            boolean local = FileUtils.isExternalStorageAvailable();
            boolean writable = FileUtils.isExternalStorageWritable();

            if (this.radio.audioService != null) {
                Playlist playing = this.radio.audioService.getPlaylist();
                // When the service holds another playlist, current is AudioItem.empty(), and the
                // later state writes additionally require inPlaylist.
                boolean inPlaylist = this.radio.playlist.matches(playing);
                AudioItem current = inPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                for (int i = 0; i < count; ++i) {
                    // Checked per item, so a cancelled run stops partway and keeps the changes
                    // already made.
                    if (this.isCancelled()) break;
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) continue;
                    String audioId = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, current);
                    if (this.radio.audioCacheService.contains(audioId)) {
                        CacheItem info = this.radio.audioCacheService.getItem(audioId);
                        // A cached entry is cleared when storage is unavailable or when
                        // radio.isCached is false for its id.
                        if (info.isCached() && !(local && this.radio.isCached(audioId))) {
                            this.radio.audioCacheService.setCached(audioId, false);
                            updated = true;
                        }
                        CacheState cacheState = info.getState();
                        // A download starts only for a QUEUED entry on writable storage whose item
                        // is downloadable and not local; because of the else-if, a QUEUED entry is
                        // never reset to STOPPED.
                        if (writable && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLocal()) {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                && (!inPlaylist || !isCurrent)) {
                            // Reached only for a PLAYING or STREAMING entry that is not the
                            // service's current item in this playlist.
                            this.radio.audioCacheService.setStatus(audioId, CacheState.STOPPED);
                            updated = true;
                        }
                    }
                    // While playing or paused, the current item's state is written on every run
                    // and counted as a change even if it was already that value; when neither,
                    // nothing is written.
                    if (inPlaylist && isCurrent) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(audioId, CacheState.STREAMING);
                                updated = true;
                            } else {
                                this.radio.audioCacheService.setStatus(audioId, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(audioId, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // Without a bound audio service, play states are left alone and only the cached
                // flag is checked.
                int count = this.radio.playlist.size();
                for (int i = 0; i < count; ++i) {
                    if (this.isCancelled()) break;
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) continue;
                    String audioId = item.getUri();
                    if (this.radio.audioCacheService.contains(audioId)) {
                        CacheItem info = this.radio.audioCacheService.getItem(audioId);
                        if (info.isCached() && !(local && this.radio.isCached(audioId))) {
                            this.radio.audioCacheService.setCached(audioId, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(updated);
    }

    /**
     * Does nothing, so a cancelled run keeps its cache changes but the list is not refreshed.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // Skipped after cancellation or when nothing changed, so the list is redrawn only for real
        // updates.
        if (!this.isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
