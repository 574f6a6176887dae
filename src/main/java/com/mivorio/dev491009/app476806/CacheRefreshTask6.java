/*
 * Scans the Radio102511 playlist in the background and brings each item's entry in cacheService
 * into line with storage and playback, returning whether anything changed. When a playback service
 * is present, it starts downloads for queued remote items, stops entries that claim to be playing
 * or streaming but are not current, and mirrors the current item's state. Without a service, only
 * cached flags are checked. onPostExecute redraws the list on change.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
    /**
     * Must be set after construction and before execute; it is used without a null check.
     */
    Radio102511 radio;

    CacheRefreshTask6() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean required = false;
        // A missing playlist or cache service ends the task at once with no change reported.
        if (this.radio.playlist == null || this.radio.cacheService == null) {
            return new Boolean(required);
        }
        // Both storage checks are taken once and used for all items.
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageWritable = FileUtils.isExternalStorageWritable();
        AudioItem currentItem;
        boolean isInPlaylist;
        if (this.radio.audioService != null) {
            // When the playlists do not match, currentItem is AudioItem.empty(), and isCurrent
            // only matters together with isInPlaylist.
            isInPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
            currentItem = isInPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int i = 0;
            int count = this.radio.playlist.size();
            // The loop stops between items once the task is cancelled; changes made so far stay in
            // effect.
            while (i < count && !isCancelled()) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, currentItem);
                    CacheItem cacheItem;
                    CacheState status;
                    if (this.radio.cacheService.contains(key)) {
                        cacheItem = this.radio.cacheService.getItem(key);
                        // A cached flag survives only when storage is available and
                        // isCachedFile(key) returns true; otherwise it is cleared and required is
                        // set.
                        if (cacheItem.isCached()) {
                            boolean storageUnavailable;
                            if (storageAvailable) {
                                storageUnavailable = this.radio.isCachedFile(key);
                            } else {
                                storageUnavailable = false;
                            }
                            if (!storageUnavailable) {
                                this.radio.cacheService.setCached(key, false);
                                required = true;
                            }
                        }
                        status = cacheItem.getState();
                        // Queued remote, downloadable items start a download only on writable
                        // storage, without marking a change.
                        if (storageWritable && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLocal()) {
                                this.radio.cacheService.download(item.getUri(), false, false);
                            }
                        } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isInPlaylist || !isCurrent)) {
                            // Playing or streaming marks on items other than the service's current
                            // one are reset to STOPPED.
                            this.radio.cacheService.setStatus(key, CacheState.STOPPED);
                            required = true;
                        }
                    }
                    // The current item's status is set even without an existing cache entry; a
                    // stopped service changes nothing here.
                    if (isInPlaylist && isCurrent) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.cacheService.setStatus(key, CacheState.STREAMING);
                                required = true;
                            } else {
                                this.radio.cacheService.setStatus(key, CacheState.PLAYING);
                                required = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.cacheService.setStatus(key, CacheState.PAUSED);
                            required = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Without a playback service, only the cached-flag check runs.
            int i = 0;
            int count = this.radio.playlist.size();
            while (i < count && !isCancelled()) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    if (this.radio.cacheService.contains(key)) {
                        CacheItem cacheItem = this.radio.cacheService.getItem(key);
                        boolean storageUnavailable;
                        if (cacheItem.isCached()) {
                            if (storageAvailable) {
                                storageUnavailable = this.radio.isCachedFile(key);
                            } else {
                                storageUnavailable = false;
                            }
                            if (!storageUnavailable) {
                                this.radio.cacheService.setCached(key, false);
                                required = true;
                            }
                        }
                    }
                }
                i++;
            }
        }
        return new Boolean(required);
    }

    /**
     * AsyncTask routes a cancelled task here in place of onPostExecute, so no redraw happens.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Only a changed result, with an adapter present, triggers notifyDataSetChanged.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
