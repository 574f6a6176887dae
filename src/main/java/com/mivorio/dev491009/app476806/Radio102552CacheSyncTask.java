/*
 * Runs in the background to reconcile each entry of radio's playlist with the cache service. The
 * cached flag is cleared when storage is missing or radio.isCached rejects the id, queued remote
 * items start downloading on writable storage, stale PLAYING or STREAMING entries become STOPPED,
 * and the service's current item gets its live state. Without a bound audio service, only the
 * cached flag is checked. The Boolean result tells onPostExecute whether to refresh the list
 * adapter.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the storage and the playback state.
 */
final class Radio102552CacheSyncTask extends AsyncTask {

    /**
     * Assigned before execute; every step reads it, so a null here throws.
     */
    Radio102552 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;

        if (this.radio.playlist != null && this.radio.cacheService != null) {
            // Read once per run; changes during the loop take effect on the next run.
            boolean hasStorage = FileUtils.isExternalStorageAvailable();
            boolean isWritable = FileUtils.isExternalStorageWritable();

            if (this.radio.audioService != null) {
                boolean inPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                // For a foreign playlist the current item is AudioItem.empty(), and the state
                // writes below also need inPlaylist.
                AudioItem currentItem = inPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                for (int i = 0; i < count; ++i) {
                    // A cancel stops the loop between items, and changes already made remain.
                    if (this.isCancelled()) break;

                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) continue;

                    String id = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, currentItem);

                    if (this.radio.cacheService.contains(id)) {
                        CacheItem cacheItem = this.radio.cacheService.getItem(id);

                        // A cached entry is cleared if storage is unavailable or isCached is
                        // false for its id.
                        if (cacheItem.isCached() && !(hasStorage && this.radio.isCached(id))) {
                            this.radio.cacheService.setCached(id, false);
                            updated = true;
                        }

                        CacheState state = cacheItem.getState();

                        // The test is inverted: a QUEUED entry on writable storage goes to the
                        // download branch; anything else, including QUEUED on read-only storage,
                        // can only have a stale PLAYING or STREAMING state reset to STOPPED.
                        if (!isWritable || state != CacheState.QUEUED) {
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!inPlaylist || !isCurrent)) {
                                this.radio.cacheService.setStatus(id, CacheState.STOPPED);
                                updated = true;
                            }
                        } else if (item.isDownloadable() && !item.getType().isLocal()) {
                            this.radio.cacheService.download(item.getUri(), false, false);
                        }
                    }

                    // While playing or paused, the current item's state is rewritten and counted
                    // as a change on every run, even when unchanged.
                    if (inPlaylist && isCurrent) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.cacheService.setStatus(id, CacheState.STREAMING);
                                updated = true;
                            } else {
                                this.radio.cacheService.setStatus(id, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.cacheService.setStatus(id, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // With no audio service, play states stay untouched and only cached flags are
                // reconciled.
                int count = this.radio.playlist.size();
                for (int i = 0; i < count; ++i) {
                    if (this.isCancelled()) break;

                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) continue;

                    String id = item.getUri();
                    if (this.radio.cacheService.contains(id)) {
                        CacheItem cacheItem = this.radio.cacheService.getItem(id);
                        if (cacheItem.isCached() && !(hasStorage && this.radio.isCached(id))) {
                            this.radio.cacheService.setCached(id, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(updated);
    }

    /**
     * Empty, so a cancelled run never triggers a list refresh.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // Refreshes only when this run changed something and was not cancelled.
        if (!this.isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
